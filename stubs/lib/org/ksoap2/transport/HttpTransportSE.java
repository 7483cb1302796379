// Stand-in for the ksoap2 client library (not served by Maven Central): posts a SOAP 1.1 request
// over HTTP and reads the reply's body element into envelope.bodyIn.
package org.ksoap2.transport;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {

	/**
	 * debug is never read here; in ksoap2 it makes call keep requestDump and responseDump.
	 */
	public boolean debug;

	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		SoapObject out = (SoapObject) envelope.bodyOut;
		StringWriter writer = new StringWriter();
		XmlSerializer xs = Xml.newSerializer();
		xs.setOutput(writer);
		xs.startDocument("utf-8", null);
		xs.setPrefix("soap", SoapEnvelope.ENV);
		xs.startTag(SoapEnvelope.ENV, "Envelope");
		xs.startTag(SoapEnvelope.ENV, "Body");
		xs.setPrefix("", out.getNamespace());
		xs.startTag(out.getNamespace(), out.getName());
		for (int i = 0; i < out.getPropertyCount(); i++) {
			String name = out.getPropertyName(i);
			xs.startTag(out.getNamespace(), name).text(out.getPropertyAsString(i)).endTag(out.getNamespace(), name);
		}
		xs.endTag(out.getNamespace(), out.getName());
		xs.endTag(SoapEnvelope.ENV, "Body");
		xs.endTag(SoapEnvelope.ENV, "Envelope");
		xs.endDocument();
		byte[] body = writer.toString().getBytes("UTF-8");

		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(10000);
		con.setReadTimeout(30000);
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		con.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		con.setRequestProperty("Connection", "close");
		OutputStream os = con.getOutputStream();
		os.write(body);
		os.close();
		int code = con.getResponseCode();
		InputStream in = code >= 400 ? con.getErrorStream() : con.getInputStream();
		if (in == null) {
			throw new IOException("HTTP " + code);
		}
		try {
			envelope.bodyIn = parse(in);
		} finally {
			in.close();
			con.disconnect();
		}
	}

	/** Reads the first element inside soap:Body; a Fault throws. */
	private static SoapObject parse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParser xp = Xml.newPullParser();
		xp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		xp.setInput(in, "UTF-8");
		while (!(xp.next() == XmlPullParser.START_TAG && "Body".equals(xp.getName()))) {
			if (xp.getEventType() == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("no soap Body");
			}
		}
		xp.nextTag();
		if ("Fault".equals(xp.getName())) {
			String fault = "SOAP Fault";
			while (xp.next() != XmlPullParser.END_DOCUMENT) {
				if (xp.getEventType() == XmlPullParser.START_TAG && "faultstring".equals(xp.getName())) {
					fault = xp.nextText();
				}
			}
			// ksoap2 throws a SoapFault carrying the fault code and string here; this throws a
			// plain IOException with only the faultstring text.
			throw new IOException(fault);
		}
		SoapObject result = new SoapObject(xp.getNamespace(), xp.getName());
		while (xp.nextTag() == XmlPullParser.START_TAG) {
			String name = xp.getName();
			// Only flat text children are read: a nested element makes nextText throw, where
			// ksoap2 would build a nested SoapObject.
			result.addProperty(name, xp.nextText());
		}
		return result;
	}
}
