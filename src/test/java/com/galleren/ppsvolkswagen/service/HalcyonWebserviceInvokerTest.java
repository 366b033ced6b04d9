/*
 * Checks the invoker's SOAP calls against a HalcyonServiceStub listening on
 * HalcyonServiceStub.PORT. The stub is started before each test and stopped after it, so every
 * test begins with empty registrations and readMessages and a fresh temporary folder for uploads.
 * Stopping the stub partway through a test is how a test reaches a service that is down.
 */
package com.galleren.ppsvolkswagen.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import halcyon.HalcyonServiceStub;
import net.iharder.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HalcyonWebserviceInvokerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HalcyonServiceStub service;
	private final HalcyonWebserviceInvoker invoker = HalcyonWebserviceInvoker.getInstance();

	@Before
	public void startService() throws Exception {
		// Uploads are stored under the temporary folder, one sub-folder per CVID.
		service = new HalcyonServiceStub(HalcyonServiceStub.PORT, folder.getRoot());
		service.start();
	}

	@After
	public void stopService() {
		service.stop();
	}

	/**
	 * Builds the upload map: CVID picks the folder, and in these tests ImagePath carries the
	 * Base64 text of the image.
	 */
	private static Map<String, String> upload(String cvid, String image) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("CVID", cvid);
		map.put("ImagePath", image);
		return map;
	}

	@Test
	public void uploadSavesTheVeryImageUnderItsCvid() throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A real 16x16 JPEG is used, so the stub can accept it as a picture.
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		assertTrue(invoker.uploadVehicleImages(upload("42", Base64.encodeBytes(jpeg.toByteArray()))));
		File[] saved = new File(folder.getRoot(), "42").listFiles();
		assertEquals(1, saved.length);
		// The single saved file must equal the uploaded JPEG byte for byte.
		assertArrayEquals(jpeg.toByteArray(), Files.readAllBytes(saved[0].toPath()));
	}

	@Test
	public void uploadIsFalseWhenTheServiceRefusesOrIsDown() {
		// Bytes that are not an image give false, and not even the CVID folder is created.
		assertFalse(invoker.uploadVehicleImages(upload("42", Base64.encodeBytes("not a picture".getBytes()))));
		assertFalse(new File(folder.getRoot(), "42").exists());
		// With the service stopped, the call returns false instead of throwing.
		service.stop();
		assertFalse(invoker.uploadVehicleImages(upload("42", "")));
	}

	@Test
	public void registrationAndMessageStatusReachTheService() {
		assertTrue(invoker.saveRegistrationId("device42", "reg-7"));
		assertEquals(Collections.singletonMap("device42", "reg-7"), service.registrations);
		// changeMessageStatus returns nothing, so its effect is checked only on the stub's
		// readMessages.
		invoker.changeMessageStatus("77");
		assertEquals(Collections.singleton("77"), service.readMessages);
		service.stop();
		assertFalse(invoker.saveRegistrationId("device42", "reg-8"));
	}
}
