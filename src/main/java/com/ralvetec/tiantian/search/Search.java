/*
 * An activity that shows an EditText above a SentenceView, then opens a loading dialog and fetches
 * sentence XML with an HTTP GET during onCreate. On a 200 reply the body is decoded, parsed by
 * SearchResultHandler, and then shown raw in the EditText. A non-200 status or any exception is
 * only traced through DebugInfo and printed. In those cases the dialog stays up, because only a
 * parse that finishes without an exception dismisses it.
 */
package com.ralvetec.tiantian.search;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvetec.tiantian.R;
import com.ralvetec.tiantian.conts.Conts;
import com.ralvetec.tiantian.sound.SoundManager;
import com.ralvetec.tiantian.utility.DebugInfo;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class Search extends Activity {

	private EditText resultText;
	private ListView listView;
	private ProgressDialog progressDialog;

	private String[] listItems = { "Android", "iPhone", "BlackBerry", "AndroidPeople" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resultText = new EditText(this);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(resultText);
		layout.addView(new SentenceView(this));
		setContentView(layout);
		// The dialog is indeterminate and shown before the fetch starts.
		progressDialog = ProgressDialog.show(this, null, getString(R.string.loading), true);
		// Fetched on the main thread, as the platform of the time allowed.
		getXML();
	}

	private void playMP3() {
		SoundManager.getInstance().playMP3(this);
	}

	private void parseXMLResult(String xmlString) {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true); // SearchResultHandler matches local names, which only then are given
		try {
			SAXParser sp = spf.newSAXParser();

			XMLReader xr = sp.getXMLReader();
			// 不解析外部实体
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			SearchResultHandler handler = new SearchResultHandler();
			xr.setContentHandler(handler);
			// The parse runs synchronously. Any exception it throws skips the dismiss on the next
			// line.
			xr.parse(new InputSource(new StringReader(xmlString)));
			progressDialog.dismiss();

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void getXML() {
		try {
			HttpGet httpRequest = new HttpGet("http://server.example/component/jbook/task,xmldata/source,lt_sentences"
					+ "/id,77");

			BasicHttpParams httpParams = new BasicHttpParams();
			// The same Conts.TIMEOUT bounds both connecting and waiting for data.
			HttpConnectionParams.setConnectionTimeout(httpParams, Conts.TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, Conts.TIMEOUT);
			// 取得HttpClient
			HttpClient httpclient = new DefaultHttpClient(httpParams);
			// 请求HttpClient，取得HttpResponse
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// 请求成功
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 取得返回的字符串
				HttpEntity entity = httpResponse.getEntity();
				entity.getContentEncoding();
				// UTF-8 is used when the response names no charset; otherwise EntityUtils applies
				// the charset from Content-Type.
				String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				// The parse happens before setText, so the dialog is already dismissed when the
				// raw text appears.
				parseXMLResult(strResult);

				System.out.print(strResult);
				resultText.setText(strResult);
			} else {
				DebugInfo.trace(this, "Error Response: " + httpResponse.getStatusLine().toString());
			}
		} catch (ClientProtocolException e) {
			DebugInfo.trace(this, e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			DebugInfo.trace(this, e.toString());
			e.printStackTrace();
		} catch (Exception e) {
			DebugInfo.trace(this, e.toString());
			e.printStackTrace();
		}
	}

}
