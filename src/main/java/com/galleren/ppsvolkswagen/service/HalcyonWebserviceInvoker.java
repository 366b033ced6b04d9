/*
 * Calls SOAP operations on a web service whose URL and namespace are read once from
 * halcyonservice.properties when the singleton is built. Each public operation puts versionNumber
 * "1" and a parameters string, joined with ConsumerConstants.PARAM_SEPERATER, into a map.
 * requestSoapBody turns that map into the request body. The request is posted with a fresh
 * transport and a version 110 (SOAP 1.1) envelope, and a boolean is read from the reply.
 * invokeHalcyonWebservice instead reuses the shared transport and envelope fields and can attach a
 * header built by requestSoapHeader. Any exception during a call leaves the result at false or
 * null.
 */
package com.galleren.ppsvolkswagen.service;

import com.galleren.ppsvolkswagen.utils.ConsumerConstants;
import com.galleren.ppsvolkswagen.utils.Log;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class HalcyonWebserviceInvoker {
	/**
	 * Created lazily by getInstance under the class lock; the constructor is private, so this is
	 * the only instance.
	 */
	private static HalcyonWebserviceInvoker instance = null;
	private InputStream propStream = null;
	private Properties props = null;
	/**
	 * Shared transport and envelope, used only by invokeHalcyonWebservice; the public operations
	 * build their own.
	 */
	private HttpTransportSE aht = null;
	private SoapSerializationEnvelope sse = null;

	private HalcyonWebserviceInvoker() {
		try{
			// A relative resource name resolves against this class's package, so the properties
			// file must sit next to this class on the classpath. If it is absent, load throws, the
			// exception is caught, and props stays empty.
			propStream = getClass().getResourceAsStream("halcyonservice.properties");
			props = new Properties();
			try {
				props.load(propStream);
				propStream.close();
			} catch (Exception e) {
			}
			// Sets a process-wide property, so HTTP keep-alive is off for every connection in the
			// process, not only these calls.
			System.setProperty("http.keepAlive", "false");		
			// With no URL property the transport gets null as its URL.
			aht  = new AndroidHttpTransport(props.getProperty("URL"));
			sse = new SoapSerializationEnvelope(110);
		}catch(Exception e){
		}
	}

	/**
	 * Synchronized so that two threads making the first call still get one shared instance.
	 */
	public static synchronized HalcyonWebserviceInvoker getInstance() {
		if (instance == null) {
			instance = new HalcyonWebserviceInvoker();
		}
		return instance;
	}	
	
	/**
	 * Returns the child named methodName + "Result" from the response body, or null if any
	 * exception occurs, a SoapFault included. Because the envelope is shared, headerOut keeps
	 * whatever an earlier call set whenever childsMap is null.
	 */
	private SoapObject invokeHalcyonWebservice(String methodName,String headerMethodName,Map<String, String> childsMap,Map<String, String> propMap) {
		SoapObject results = null;
		sse.dotNet = true;
		if(childsMap !=null)
		{
			sse.headerOut = requestSoapHeader(headerMethodName, childsMap);
		}
		sse.setOutputSoapObject(requestSoapBody(methodName,propMap));
		try
		{		
			aht.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\"?>");
			aht.debug = true;
			// The namespace and operation name are joined with no separator, so NAMESPACE must
			// already end in the character the service expects before the name.
			aht.call(props.getProperty("NAMESPACE")+methodName, sse);
			Log.d("------"+methodName, aht.requestDump);
			Log.d("------"+methodName, aht.responseDump);
			final SoapObject resultsRequestSOAP = (SoapObject) sse.bodyIn;
			results=(SoapObject) resultsRequestSOAP.getProperty(methodName+"Result");
		}
		catch(SoapFault e1)
		{
		}

		catch(Exception e)
		{
		}
		
		return results;
	}
	

	/**
	 * Builds exactly one header element, named methodName in NAMESPACE, with one text-bearing
	 * child element per map entry. The children follow the map's iteration order, which a HashMap
	 * does not fix.
	 */
	private Element[] requestSoapHeader(String methodName,Map<String, String> childsMap)
	{
		/* Construct the SOAP headers, they are sent, together with the parameter used invoking the operation*/
		Element[] header = new Element[1];
		header[0] = new Element().createElement(props.getProperty("NAMESPACE"), methodName);
				
		int mapsize = childsMap.size();
		Iterator<Map.Entry<String, String>> keyValuePairs = childsMap.entrySet().iterator();		
		for(int i=0; i<mapsize; i++){
			Map.Entry<String,String> entry = keyValuePairs.next();
			String key = entry.getKey();
			String value = entry.getValue();
			
			/*key is the name of the child element*/
			Element child = new Element().createElement(props.getProperty("NAMESPACE"), key);
		
			/*value would be the value set to that child*/
			child.addChild(Node.TEXT, value);	  	
		
			/*header0 is the parent*/
			header[0].addChild(Node.ELEMENT, child);
		}
		
		return header;
	}
	
	/**
	 * The body element is named methodName in NAMESPACE, and each map entry becomes one string
	 * property. A null map gives a body with no properties.
	 */
	private SoapObject requestSoapBody(String methodName,Map<String, String> propMap)
	{
		/* Use this to add parameters */
		SoapObject request = new SoapObject(props.getProperty("NAMESPACE"), methodName );		
		
		/* Add parameters as properties */
		if(propMap!=null)
		{
			int mapsize = propMap.size();
			Iterator<Map.Entry<String, String>> keyValuePairs = propMap.entrySet().iterator();		
			for(int i=0; i<mapsize; i++){
				Map.Entry<String,String> entry = keyValuePairs.next();
				String key = entry.getKey();
				String value = entry.getValue();				
				request.addProperty(key, value);				
			}
		}
		return request; 
	}

	/**
	 * Sends CVID and ImagePath as one string. For example, CVID "42" and ImagePath "a.jpg" give
	 * "42:!a.jpg", and a missing key appears as "null". Returns true only when
	 * UploadVehicleImagesResult/NewDataSet/Table holds a Status that reads as true.
	 */
	public boolean uploadVehicleImages(Map<String, String> propMap) {
		boolean status = false;
		Map<String, String> request_map = new HashMap<String, String>();
		request_map.put("versionNumber", "1");
		request_map.put("parameters", propMap.get("CVID")+ConsumerConstants.PARAM_SEPERATER+propMap.get("ImagePath"));

		// These locals shadow the shared fields, so this call neither reads nor changes the
		// singleton's envelope or header.
		final AndroidHttpTransport aht  = new AndroidHttpTransport(props.getProperty("URL"));
		final SoapSerializationEnvelope sse = new SoapSerializationEnvelope(110);
		sse.encodingStyle = "http://www.w3.org/2001/12/soap-encoding";		
		sse.dotNet = true;
		sse.setOutputSoapObject(requestSoapBody("UploadVehicleImages", request_map));
		try
		{		
			aht.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\"?>");
			aht.debug = true;
			aht.call(props.getProperty("NAMESPACE")+"UploadVehicleImages", sse);
			Log.d("---UploadVehicleImages-----", aht.requestDump);
			Log.d("---UploadVehicleImages-----", aht.responseDump);
			final SoapObject resultsRequestSOAP = (SoapObject) sse.bodyIn;
			Log.d("----- resssss -------", "" + resultsRequestSOAP.toString());
			// If the body's text is empty, no result is looked up and the method returns false.
			if(!resultsRequestSOAP.toString().equals(""))
			{
				SoapObject res=(SoapObject) resultsRequestSOAP.getProperty("UploadVehicleImagesResult");
				if(res!=null)
				{
					SoapObject newDataSet=(SoapObject) res.getProperty("NewDataSet");
					if(newDataSet!=null)
					{
						SoapObject table=(SoapObject) newDataSet.getProperty("Table");
						if(table!=null)
						{
							String statusText;
							// Checks the table's text for Status before reading the property; a
							// table without it yields false.
							if(table.toString().contains("Status"))
							{
								statusText=table.getProperty("Status").toString();
								// parseBoolean ignores case, so "True" gives true, while "1" or
								// "yes" give false.
								status=Boolean.parseBoolean(statusText);
							}
							else
								status=false;
						}
					}
				}
			}
		}
		
		catch(Exception e)
		{

		}
		return status;
	}

	
	/**
	 * The id alone becomes the parameters string. True only when the response holds
	 * ChangeMessageStatusResult; a network error or a fault gives false.
	 */
	public boolean changeMessageStatus(String id) {
		boolean status = false;

		Map<String, String> request_map = new HashMap<String, String>();
		request_map.put("versionNumber", "1");
		request_map.put("parameters", id);

		// A new transport and envelope are made on every call, as in the other public operations.
		final AndroidHttpTransport aht  = new AndroidHttpTransport(props.getProperty("URL"));
		final SoapSerializationEnvelope sse = new SoapSerializationEnvelope(110);
		sse.encodingStyle = "http://www.w3.org/2001/12/soap-encoding";		
		sse.dotNet = true;
		sse.setOutputSoapObject(requestSoapBody("ChangeMessageStatus", request_map));
		try
		{		
			aht.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\"?>");
			aht.debug = true;
			aht.call(props.getProperty("NAMESPACE")+"ChangeMessageStatus", sse);
			Log.d("---ChangeMessageStatus-----", aht.requestDump);
			Log.d("---ChangeMessageStatus-----", aht.responseDump);
			final SoapObject resultsRequestSOAP = (SoapObject) sse.bodyIn;
			Log.d("----- resssss -------", "" + resultsRequestSOAP.toString());
			if(!resultsRequestSOAP.toString().equals(""))
			{
				// Only the presence of the result is checked; its content is not examined.
				status = resultsRequestSOAP.getProperty("ChangeMessageStatusResult") != null;
			}
		}

		catch(Exception e)
		{

		}
		return status;
	}

	/**
	 * True only when the response holds SaveRegistrationIdResult; a network error or a fault gives
	 * false, so the caller can try again.
	 */
	public boolean saveRegistrationId(String UDID, String registrationID) {
		boolean status = false;

		Map<String, String> request_map = new HashMap<String, String>();
		request_map.put("versionNumber", "1");
		// Joins three values. For example, UDID "abc" and registrationID "r9" give "abc:!r9:!1",
		// the last value always being "1".
		request_map.put("parameters", UDID +  ConsumerConstants.PARAM_SEPERATER+registrationID+ConsumerConstants.PARAM_SEPERATER+"1");

		final AndroidHttpTransport aht  = new AndroidHttpTransport(props.getProperty("URL"));
		final SoapSerializationEnvelope sse = new SoapSerializationEnvelope(110);
		sse.encodingStyle = "http://www.w3.org/2001/12/soap-encoding";	
		sse.dotNet = true;
		sse.setOutputSoapObject(requestSoapBody("SaveRegistrationId", request_map));
		try
		{		
			aht.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\"?>");
			aht.debug = true;
			aht.call(props.getProperty("NAMESPACE")+"SaveRegistrationId", sse);
			Log.d("---SaveRegistrationId-----", aht.requestDump);
			Log.d("---SaveRegistrationId-----", aht.responseDump);
			final SoapObject resultsRequestSOAP = (SoapObject) sse.bodyIn;
			Log.d("----- resssss -------", "" + resultsRequestSOAP.toString());
			if(!resultsRequestSOAP.toString().equals(""))
			{
				status = resultsRequestSOAP.getProperty("SaveRegistrationIdResult") != null;
			}
		}

		catch(Exception e)
		{

		}

		return status;
	}	
}
