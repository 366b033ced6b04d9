/*
 * Runs a local HTTP server that answers SOAP posts. handle parses each request, takes the first
 * element inside Body as the operation and its parameters text, and passes them to perform.
 * perform splits that text on ":!" and updates the registrations map, the readMessages set or the
 * image folder. The resulting Status is wrapped in a NewDataSet/Table response, or any failure
 * becomes a 500 Fault. The constructor only binds the server; requests are served once start is
 * called, and stop(0) shuts it down without waiting.
 */
package halcyon;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the Halcyon SOAP service, which cannot be reached here: a small HTTP server that
 * does UploadVehicleImages, SaveRegistrationId and ChangeMessageStatus for real and prints each
 * request it handled. Start it with
 * {@code java stubs/service/halcyon/HalcyonServiceStub.java [port] [image folder]}.
 */
public class HalcyonServiceStub {

	/** The port that halcyonservice.properties names. */
	public static final int PORT = 8642;
	/**
	 * SOAP 1.1 envelope namespace, used both to find Body in requests and to write the answers.
	 */
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** The registration id kept for each UDID. */
	public final Map<String, String> registrations = new ConcurrentHashMap<String, String>();
	/** The ids of the messages marked read. */
	public final Set<String> readMessages = ConcurrentHashMap.newKeySet();
	private final File folder;
	private final HttpServer server;

	public HalcyonServiceStub(int port, File folder) throws IOException {
		this.folder = folder;
		// Bound to localhost only; a backlog of 0 asks HttpServer for the system default.
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
	}

	public static void main(String[] args) throws IOException {
		// A non-numeric port argument throws NumberFormatException before anything starts.
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		File folder = new File(args.length > 1 ? args[1] : "halcyon-images");
		new HalcyonServiceStub(port, folder).start();
		System.out.println("Halcyon service stand-in on http://localhost:" + port + "/, images under " + folder);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int code = 200;
		String body;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
			// A request without a Body gives a null node, which fails inside firstElement and ends
			// up as a 500 Fault.
			Element operation = firstElement(request.getElementsByTagNameNS(ENV, "Body").item(0));
			String name = operation.getLocalName();
			// "*" matches a parameters element in any namespace, anywhere under the operation; if
			// there is none, perform gets empty text.
			Node parameters = operation.getElementsByTagNameNS("*", "parameters").item(0);
			String status = perform(name, parameters == null ? "" : parameters.getTextContent());
			// The response reuses the request element's namespace, so SaveRegistrationId in
			// namespace N answers with <SaveRegistrationIdResponse xmlns="N"> wrapping Status
			// true.
			body = "<" + name + "Response xmlns=\"" + operation.getNamespaceURI() + "\"><" + name + "Result>"
					+ "<NewDataSet><Table><Status>" + status + "</Status></Table></NewDataSet></" + name
					+ "Result></" + name + "Response>";
		} catch (Exception e) {
			// Every failure, including an unknown operation, becomes a Fault; & and < in the
			// message are escaped so the envelope stays well-formed.
			code = 500;
			body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
					+ String.valueOf(e).replace("&", "&amp;").replace("<", "&lt;") + "</faultstring></soap:Fault>";
		}
		byte[] answer = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV
				+ "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		// The body is fully built first, so its exact length can be sent as a fixed length.
		exchange.sendResponseHeaders(code, answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
	}

	/** Does the operation and gives its Status. */
	private String perform(String operation, String parameters) throws IOException {
		// A limit of -1 keeps trailing empty fields: "abc:!" gives ["abc", ""], while "abc" alone
		// gives one field and the second defaults to empty.
		String[] fields = parameters.split(":!", -1);
		switch (operation) {
		case "UploadVehicleImages":
			return upload(fields[0], fields.length > 1 ? fields[1] : "");
		case "SaveRegistrationId":
			registrations.put(fields[0], fields.length > 1 ? fields[1] : "");
			System.out.println("SaveRegistrationId UDID " + fields[0] + ": id " + registrations.get(fields[0]));
			return "true";
		case "ChangeMessageStatus":
			// Only this operation uses the whole unsplit text as the id.
			readMessages.add(parameters);
			System.out.println("ChangeMessageStatus id " + parameters);
			return "true";
		default:
			throw new IllegalArgumentException("Unknown operation " + operation);
		}
	}

	/** Saves the decoded image as the next file in the folder of its CVID. */
	private synchronized String upload(String cvid, String imageBase64) throws IOException {
		byte[] image;
		try {
			// The MIME decoder skips line breaks; input that is not Base64 becomes an empty array,
			// which ImageIO cannot read, so nothing is saved.
			image = Base64.getMimeDecoder().decode(imageBase64);
		} catch (IllegalArgumentException e) {
			image = new byte[0];
		}
		// ImageIO.read gives null when no reader recognises the bytes, so non-images and an empty
		// CVID give false.
		boolean saved = !cvid.isEmpty() && ImageIO.read(new ByteArrayInputStream(image)) != null;
		if (saved) {
			File cvidFolder = new File(folder, cvid);
			cvidFolder.mkdirs();
			// Names the file after the folder's entry count plus one, so two existing entries give
			// 3.jpg. The bytes are written as sent, whatever their real format. synchronized keeps
			// the count and the write together across uploads.
			Files.write(new File(cvidFolder, (cvidFolder.list().length + 1) + ".jpg").toPath(), image);
		}
		System.out.println("UploadVehicleImages CVID " + cvid + ": " + image.length + " bytes, saved " + saved);
		return String.valueOf(saved);
	}

	/**
	 * Skips whitespace text nodes. Precondition: parent has an element child; otherwise the walk
	 * reaches null and throws.
	 */
	private static Element firstElement(Node parent) {
		Node child = parent.getFirstChild();
		while (!(child instanceof Element)) {
			child = child.getNextSibling();
		}
		return (Element) child;
	}
}
