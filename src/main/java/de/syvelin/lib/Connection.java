/*
 * Fetches comic-book data from an HTTP service: book details, page lists, panel rectangles, and
 * page or thumbnail images. The host and path prefix come from the ServiceAdress string resource.
 * Most requests go through getPartString, which reads the whole reply into a String, and the XML
 * is parsed with DOM by reading fields at fixed child-node positions. Two retry counters, RETRY
 * and ATTEMPTS, are instance fields, so every caller of one Connection shares them. The
 * part-by-part picture path passes text through the default SharedPreferences under the key
 * "text": convertStreamToString writes it, and the two picture-part methods read it back, so calls
 * that use that key overwrite each other.
 */
package de.syvelin.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import de.syvelin.crlib.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Connection {

	/**
	 * Retries left for getPartString after an IOException. It is reset to 3 after a non-empty read
	 * or after giving up, so one URL that keeps failing is tried four times before "error" comes
	 * back.
	 */
	private int RETRY = 3;
	/**
	 * Retry budget shared by putPageImageToSD and putThumbImageToSD. It is reset to 3 both on
	 * success and when the last failure is rethrown, so the next call starts with a full budget.
	 */
	private int ATTEMPTS = 3;

	/**
	 * Looks up the blob URL for the current book's page, then saves that image under
	 * images/image_<PageId>. It returns true whenever it returns normally; a failure only shows as
	 * the rethrown IOException.
	 */
	public boolean putPageImageToSD(Context context, int PageId)
			throws IOException {
		// GetActualBook from MyApplication
		MyApplication application = MyApplication.getApplication(context);

		// Resolving the URL has its own getPartString retries, separate from the ATTEMPTS retries
		// of the download below.
		String url = GetPageImageByURL(application.getBookId(), PageId, context);
		boolean success = true;
		try {
			DownloadBMP(context, url, PageId);
			ATTEMPTS = 3;
		} catch (IOException e) {
			// The recursive call sits inside the catch block, so an exception it throws is not
			// caught here and passes up through every frame. Trace: failures take ATTEMPTS from 3
			// to 2, 1 and 0. The fourth failure finds 0, resets the budget to 3 and rethrows, so
			// the download is tried four times in all.
			if (ATTEMPTS > 0) {
				ATTEMPTS--;
				putPageImageToSD(context, PageId);
			} else {
				ATTEMPTS = 3;
				throw e;
			}
		}
		return success;
	}

	/**
	 * Thumbnail counterpart of putPageImageToSD. It uses the same ATTEMPTS scheme with the
	 * mini-page URL endpoint and saves into images/thumbs/thumb_<PageId>.
	 */
	public boolean putThumbImageToSD(Context context, int PageId)
			throws IOException {
		// GetActualBook from MyApplication
		MyApplication application = MyApplication.getApplication(context);
		String url = GetThumbImageByURL(application.getBookId(), PageId,
				context);
		boolean success = true;
		try {
			DownloadTHUMB(context, url, PageId);
			ATTEMPTS = 3;
		} catch (IOException e) {
			if (ATTEMPTS > 0) {
				ATTEMPTS--;
				putThumbImageToSD(context, PageId);
			} else {
				ATTEMPTS = 3;
				throw e;
			}
		}
		return success;
	}

	/**
	 * Asks getpagebloburl for the page's URL and returns the root element's text; book 12, page 5
	 * requests ".../getpagebloburl/12_5". The resource value is joined directly before the
	 * endpoint name, so it must end with the path separator.
	 */
	private String GetPageImageByURL(int BookID, int PageId, Context context) {
		String blobUrl;
		String ServiceAdress = context.getString(R.string.ServiceAdress);
		String url1 = "http://" + ServiceAdress + "getpagebloburl/" + BookID
				+ "_" + PageId;
		String result = getPartString(url1, context);

		// Setup the parser
		if (result == null) {
			return null;
		} else {
			StringReader sr = new StringReader(result);
			InputSource is = new InputSource(sr);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			try {
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(is);
				doc.getDocumentElement().normalize();
				blobUrl = doc.getDocumentElement().getTextContent();

			} catch (SAXException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				return null;
			}
		}
		return blobUrl;
	}

	/**
	 * Same lookup as GetPageImageByURL, against the getminipagebloburl endpoint.
	 */
	private String GetThumbImageByURL(int BookID, int PageId, Context context) {
		String blobUrl;
		String ServiceAdress = context.getString(R.string.ServiceAdress);
		String url1 = "http://" + ServiceAdress + "getminipagebloburl/"
				+ BookID + "_" + PageId;
		String result = getPartString(url1, context);

		// Setup the parser
		if (result == null) {
			return null;
		} else {
			StringReader sr = new StringReader(result);
			InputSource is = new InputSource(sr);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			try {
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(is);
				doc.getDocumentElement().normalize();
				blobUrl = doc.getDocumentElement().getTextContent();

			} catch (SAXException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				return null;
			}
		}
		return blobUrl;
	}

	// DownloadImagefromURL
	private void DownloadBMP(Context context, String url, int PageId)
			throws IOException {
		URL location = new URL(url);
		InputStream input_s = location.openStream();

		File dir = context.getExternalFilesDir("images");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		if (dir.canWrite()) {
			File file = new File(dir, "image_" + PageId);

			FileOutputStream bos = new FileOutputStream(file);
			byte buffer[] = new byte[1024];
			for (;;) {
				int bytesRead = input_s.read(buffer);
				// read returns -1 at end of stream; the test stops on 0 as well.
				if (bytesRead <= 0)
					break;
				bos.write(buffer, 0, bytesRead);
			}
			bos.close();
		}
		input_s.close();
		return;
	}

	// DownloadImagefromURL
	private void DownloadTHUMB(Context context, String url, int PageId)
			throws IOException {
		URL location = new URL(url);
		InputStream input_s = location.openStream();

		File dir = context.getExternalFilesDir("images/thumbs");

		if (!dir.exists()) {
			dir.mkdirs();
		}

		if (dir.canWrite()) {

			File file = new File(dir, "thumb_" + PageId);
			FileOutputStream bos = new FileOutputStream(file);

			byte buffer[] = new byte[1024];

			for (;;) {
				int bytesRead = input_s.read(buffer);

				if (bytesRead <= 0)
					break;
				bos.write(buffer, 0, bytesRead);
			}
			bos.close();
		}
		input_s.close();
		return;
	}

	/**
	 * Requests one part of a split picture from the servicenamepicturejson endpoint and returns
	 * the JSON field "part". Arguments id "12", page "5", part "0", max "3" give
	 * ".../<servicename>12_5_0_3". Each call builds its own DefaultHttpClient. The result is null
	 * when there is no entity, on any caught exception, or on OutOfMemoryError.
	 */
	public static String getStringOfPicturePartJson(Context context, String id,
			String page, String part, String max) {
		String ServiceAdress = context.getResources().getString(
				R.string.ServiceAdress);
		String ServiceName = context.getResources().getString(
				R.string.servicenamepicturejson);
		String url = "http://" + ServiceAdress + ServiceName + id + "_" + page
				+ "_" + part + "_" + max;
		InputStream instream;
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
		SharedPreferences app_preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		String s = null;
		try {
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				instream = entity.getContent();
				// The body is not returned; convertStreamToString stores it in preferences under
				// "text", and it is read back below.
				convertStreamToString(context, instream);
				instream.close();
				// System.gc() only asks for a collection, and the runtime may ignore it. The calls
				// throughout this class are hints before large string or byte allocations.
				System.gc();
				// If convertStreamToString hit an IOException, "text" was removed and not
				// rewritten, so the default "" is parsed. JSONObject rejects it with a
				// JSONException, and s stays null.
				JSONObject jObject = new JSONObject(app_preferences.getString(
						"text", ""));
				s = jObject.getString("part");
			}
		} catch (OutOfMemoryError e) {
			return s;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Fetches parts 0 through 3 and appends the text of each to images/tmp. It then reads the file
	 * back through convertStreamToString, deletes tmp, and returns the joined text from
	 * preferences. A missing part or a failed write deletes tmp and returns null.
	 */
	public String getPictureFromParts(Context context, String id, String page) {

		File dir = context.getExternalFilesDir("images");
		File file = new File(dir, "tmp");
		SharedPreferences app_preferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		// The loop runs for i = 0, 1, 2 and 3, so four parts are requested, each with max sent as
		// "3".
		int max = 3;
		for (int i = 0; i <= max; i++) {

			String part = getStringOfPicturePartJson(context, id, page,
					i + "", max + "");
			if (part == null) {
				// tmp is opened in append mode, so it must not exist when a run starts. Each exit
				// path deletes it so that later calls do not append to stale data.
				file.delete();
				return null;
			}
			// Parts are joined with no separator. getBytes here and the reader in
			// convertStreamToString both use the platform default charset.
			byte[] theByteArray = part.getBytes();
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// When the folder is not writable, the part is dropped without error and the loop
			// moves on.
			if (dir.canWrite()) {
				try {
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(file, true));
					bos.write(theByteArray);
					bos.flush();
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
					file.delete();
					return null;
				}
			}
		}
		FileInputStream fileIs;
		try {

			fileIs = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(fileIs);
			System.gc();
			// Re-reading through convertStreamToString rewrites line endings: each line, including
			// the last, ends with "\n".
			convertStreamToString(context, bis);
			bis.close();
			fileIs.close();
			file.delete();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Returns what convertStreamToString stored, or "" if the key was removed and not
		// rewritten.
		return app_preferences.getString("text", "");
	}

	/**
	 * Reads the stream line by line, adds "\n" after every line, and stores the result under
	 * "text" in the default preferences. The stream is closed in finally. The input "a\r\nb" is
	 * stored as "a\nb\n", because readLine drops each terminator.
	 */
	private static void convertStreamToString(Context con, InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(con);
		SharedPreferences.Editor tmpPic = pref.edit();
		// Removing and committing first means a read that fails leaves "text" absent rather than
		// holding the previous caller's value.
		tmpPic.remove("text");
		tmpPic.commit();
		String line = "";
		StringBuilder text = new StringBuilder();
		System.gc();
		try {

			// the lines are joined and stored as the "text" value
			while ((line = reader.readLine()) != null) {
				text.append(line + "\n");

			}
			tmpPic.putString("text", text.toString());

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Writes the new text. After an IOException nothing was put, so this commit leaves the key
		// removed.
		tmpPic.commit();
	}

	/**
	 * Returns the bytes of the joined part text for the current book and page, or null when it is
	 * null or empty. No Base64 decoding happens here, unlike getPageImage.
	 */
	public byte[] getPageImageSplitted(Context context, int pageId) {
		MyApplication application = MyApplication.getApplication(context);
		System.gc();
		String result = getPictureFromParts(context, application.getBookId()
				+ "", pageId + "");
		if(result == null || result.equals("")){
			return null;
		}
		return result.getBytes();
	}

	/**
	 * Requests GetPageImageByPageNr/<book>_<page> and Base64-decodes the text of the second child
	 * node of the first ArrayOfstring element.
	 */
	public byte[] getPageImage(Context context, int pageId) {
		byte[] todecode;
		MyApplication application = MyApplication.getApplication(context);

		String ServiceAdress = context.getResources().getString(
				R.string.ServiceAdress);
		String url1 = "http://" + ServiceAdress + "GetPageImageByPageNr/"
				+ application.getBookId() + "_" + pageId;

		System.gc();
		String result = getPartString(url1, context);

		// Setup the parser
		if ("".equals(result)) {
			return null;
		} else {
			StringReader sr = new StringReader(result);
			InputSource is = new InputSource(sr);

			System.gc();
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			try {
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(is);
				System.gc();
				doc.getDocumentElement().normalize();
				// item(1) counts text nodes as well as elements, so this depends on the reply's
				// exact layout. A missing element gives a NullPointerException, and bad Base64
				// gives an IllegalArgumentException. Neither is caught here, so both reach the
				// caller.
				Node todecodeNode = doc.getElementsByTagName("ArrayOfstring")
						.item(0).getChildNodes().item(1);
				todecode = Base64.decode(todecodeNode.getTextContent(),
						Base64.DEFAULT);
			} catch (SAXException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				return null;
			}
		}
		return todecode;
	}

	/**
	 * Thumbnail counterpart of getPageImage, using GetImageMiniByPageNr with the same node
	 * position and Base64 decoding.
	 */
	public byte[] getThumbImage(Context context, int pageId) {
		byte[] todecode;

		MyApplication application = MyApplication.getApplication(context);

		String ServiceAdress = context.getString(R.string.ServiceAdress);

		String url1 = "http://" + ServiceAdress + "GetImageMiniByPageNr/"
				+ application.getBookId() + "_" + pageId;

		System.gc();
		String result = getPartString(url1, context);

		// getPartString never returns null, so failures reach the parser as "" or "error" and
		// return null from the SAXException branch.
		if (result == null) {
			return null;
		} else {
			StringReader sr = new StringReader(result);
			InputSource is = new InputSource(sr);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			try {
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(is);
				System.gc();
				doc.getDocumentElement().normalize();
				Node todecodeNode = doc.getElementsByTagName("ArrayOfstring")
						.item(0).getChildNodes().item(1);

				todecode = Base64.decode(todecodeNode.getTextContent(),
						Base64.DEFAULT);
				System.gc();

			} catch (SAXException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				return null;
			}
		}
		return todecode;
	}

	// String with XML from Internet
	public String getPartString(String url, Context con) {
		String XML = "";
		URI uri;
		BufferedInputStream buffer;
		try {
			uri = new URI(url);
			URL url2 = uri.toURL();
			HttpURLConnection urlConnection = (HttpURLConnection) url2
					.openConnection();
			urlConnection.connect();

			buffer = new BufferedInputStream(urlConnection.getInputStream());
			// 500 is only the starting capacity; the buffer grows as bytes are appended.
			ByteArrayBuffer baf = new ByteArrayBuffer(500);

			int current = 0;
			while ((current = buffer.read()) != -1) {
				baf.append((byte) current);
			}
			XML = new String(baf.toByteArray());

			// An empty body leaves RETRY where it was, so a budget lowered by earlier failures
			// carries over into the next call.
			if (XML.length() > 0)
				RETRY = 3;

		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// Trace: RETRY goes 3 to 2, 1 and 0 across nested calls. The fourth failure sets
			// "error" and resets RETRY to 3, and each outer frame returns that value.
			if (RETRY > 0) {
				RETRY--;
				XML = this.getPartString(url, con);
			} else {
				XML = "error";
				RETRY = 3;
			}
		}

		return XML;
	}

	/**
	 * Requests GetHPanel/<pageId> using only the page id, not the book. Each child of the first
	 * ArrayOfHPanel element becomes a PanelRect, read from child positions 1 to 5 and 7. A
	 * NumberFormatException from parseInt is not caught here.
	 */
	public List<PanelRect> getPanels(Context context, int pageId) {
		List<PanelRect> panels;
		String ServiceAdress = context.getString(R.string.ServiceAdress);
		String url1 = "http://" + ServiceAdress + "GetHPanel/" + pageId;
		String result = getPartString(url1, context);

		// Setup the parser
		if (result == null) {
			return null;
		} else {
			StringReader sr = new StringReader(result);
			InputSource is = new InputSource(sr);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			panels = new ArrayList<PanelRect>();
			try {
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(is);
				doc.getDocumentElement().normalize();
				// getLength counts every child node, text nodes included, and the loop visits each
				// one, so every child must have the expected field layout.
				NodeList nodePanels = doc.getElementsByTagName("ArrayOfHPanel")
						.item(0).getChildNodes();
				int size = doc.getElementsByTagName("ArrayOfHPanel").item(0)
						.getChildNodes().getLength();
				for (int i = 0; i < size; i++) {
					NodeList panelData = nodePanels.item(i).getChildNodes();
					PanelRect panel = new PanelRect();
					panel.setPanelId(Integer.parseInt(panelData.item(1)
							.getTextContent()));
					panel.setPanel(Integer.parseInt(panelData.item(2)
							.getTextContent()), Integer.parseInt(panelData
							.item(3).getTextContent()), Integer
							.parseInt(panelData.item(4).getTextContent()),
							Integer.parseInt(panelData.item(5).getTextContent()));
					panel.setPageId(Integer.parseInt(panelData.item(7)
							.getTextContent()));
					panels.add(panel);
				}
			} catch (SAXException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				return null;
			}
		}
		return panels;
	}

	/**
	 * Requests GetBookInfo/<id> and fills a Book from fixed child positions of the first Book
	 * element. Only the "error" value from getPartString is checked here; an empty reply fails in
	 * the parser and returns null.
	 */
	public Book getBook(Context context, int id) {
		Book b;
		String ServiceAdress = context.getString(R.string.ServiceAdress);
		String url1 = "http://" + ServiceAdress + "GetBookInfo/" + id;
		String result = getPartString(url1, context);

		// Setup the parser
		if (result.equals("error")) {
			return null;
		} else {
			StringReader sr = new StringReader(result);
			InputSource is = new InputSource(sr);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			b = new Book();
			try {
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(is);
				doc.getDocumentElement().normalize();
				NodeList node = doc.getElementsByTagName("Book").item(0)
						.getChildNodes();
				b.setAuthor(node.item(1).getTextContent());
				b.setColoring(node.item(2).getTextContent());
				b.setDescription(node.item(7).getTextContent());
				b.setDrawings(node.item(9).getTextContent());
				b.setGenre(node.item(11).getTextContent());
				b.setBookId(Integer.parseInt(node.item(12).getTextContent()));
				b.setInking(node.item(15).getTextContent());
				String maincolor = node.item(16).getTextContent();
				// The color text is split on its markers, with one separator character assumed
				// after the red and green values. For the example "r=10 g=20 b=30": red is
				// substring(2, 4), "10"; green is substring(7, 9), "20"; blue runs from index 12,
				// "30".
				b.setMaincolorR(Integer.parseInt(maincolor.substring(maincolor
						.indexOf("r=") + 2, maincolor.indexOf("g=") - 1)));
				b.setMaincolorG(Integer.parseInt(maincolor.substring(maincolor
						.indexOf("g=") + 2, maincolor.indexOf("b=") - 1)));
				b.setMaincolorB(Integer.parseInt(maincolor.substring(maincolor
						.indexOf("b=") + 2)));
				b.setMaincolor(b.getMaincolorR(), b.getMaincolorG(), b.getMaincolorB());
				String subcolor = node.item(25).getTextContent();
				b.setSubcolorR(Integer.parseInt(subcolor.substring(subcolor
						.indexOf("r=") + 2, subcolor.indexOf("g=") - 1)));
				b.setSubcolorG(Integer.parseInt(subcolor.substring(subcolor
						.indexOf("g=") + 2, subcolor.indexOf("b=") - 1)));
				b.setSubcolorB(Integer.parseInt(subcolor.substring(subcolor
						.indexOf("b=") + 2)));
				b.setSubcolor(b.getSubcolorR(), b.getSubcolorG(), b.getSubcolorB());
				b.setTextadaption(node.item(26).getTextContent());
				b.setTitle(node.item(27).getTextContent());
			} catch (SAXException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				return null;
			}
		}
		return b;
	}

	/**
	 * Requests GetPages/<bookId> and builds one Page for each child node of the first ArrayOfPage
	 * element. The color is parsed the same way as in getBook, and book id, page id and title come
	 * from child positions 3, 7 and 13.
	 */
	public List<Page> getPages(Context context, int bookId) {
		List<Page> pages;
		String ServiceAdress = context.getString(R.string.ServiceAdress);
		String url1 = "http://" + ServiceAdress + "GetPages/" + bookId;
		String result = getPartString(url1, context);

		// Setup the parser
		if (result == null) {
			return null;
		} else {
			StringReader sr = new StringReader(result);
			InputSource is = new InputSource(sr);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			pages = new ArrayList<Page>();
			try {
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(is);
				doc.getDocumentElement().normalize();
				NodeList nodePages = doc.getElementsByTagName("ArrayOfPage")
						.item(0).getChildNodes();
				int size = doc.getElementsByTagName("ArrayOfPage").item(0)
						.getChildNodes().getLength();
				for (int i = 0; i < size; i++) {
					NodeList pageData = nodePages.item(i).getChildNodes();
					Page page = new Page(context);
					String color = pageData.item(1).getTextContent();
					page.setColorR(Integer.parseInt(color.substring(color
							.indexOf("r=") + 2, color.indexOf("g=") - 1)));
					page.setColorG(Integer.parseInt(color.substring(color
							.indexOf("g=") + 2, color.indexOf("b=") - 1)));
					page.setColorB(Integer.parseInt(color.substring(color
							.indexOf("b=") + 2)));
					page.setBookId(Integer.parseInt(pageData.item(3)
							.getTextContent()));
					page.setPageId(Integer.parseInt(pageData.item(7)
							.getTextContent()));
					page.setTitle(pageData.item(13).getTextContent());
					pages.add(page);
				}
			} catch (SAXException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				return null;
			}
		}
		return pages;
	}

	/**
	 * Requests GetPublisher/<bookId> and returns the text of the first Name element found anywhere
	 * in the reply.
	 */
	public String getPublisher(Context context, int bookId) {
		String s;
		String ServiceAdress = context.getString(R.string.ServiceAdress);
		String url1 = "http://" + ServiceAdress + "GetPublisher/" + bookId;
		String result = getPartString(url1, context);
		// result is never null here, because getPartString falls back to "" or "error".
		Log.i("Praeda", result);
		// Setup the parser
		if (result == null) {
			return null;
		} else {
			StringReader sr = new StringReader(result);
			InputSource is = new InputSource(sr);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			try {
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(is);
				doc.getDocumentElement().normalize();
				s = doc.getElementsByTagName("Name").item(0).getTextContent();
				System.out.println(s);
			} catch (SAXException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				return null;
			}
		}
		return s;
	}

	/**
	 * Uses the same GetPublisher request as getPublisher, but returns the text of the fifth child
	 * node of the first Publisher element. Failures leave s null instead of returning early, so
	 * the result is the same as in the other methods.
	 */
	public String getSeries(Context context, int bookId) {
		String s = null;
		String ServiceAdress = context.getString(R.string.ServiceAdress);
		String url1 = "http://" + ServiceAdress + "GetPublisher/" + bookId;
		String result = getPartString(url1, context);
		Log.i("Praeda", result);
		if (result != null) {
			StringReader sr = new StringReader(result);
			InputSource is = new InputSource(sr);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(is);
				doc.getDocumentElement().normalize();
				s = doc.getElementsByTagName("Publisher").item(0)
						.getChildNodes().item(4).getTextContent();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
		}
		return s;
	}

	/**
	 * Makes the same GetPages request as getPages but only counts the child nodes of ArrayOfPage,
	 * text nodes included, which is the same list getPages loops over. It returns -1 when the
	 * reply cannot be parsed.
	 */
	public int countPages(Context context, int bookId) {
		int i = -1;
		String ServiceAdress = context.getString(R.string.ServiceAdress);
		String url1 = "http://" + ServiceAdress + "GetPages/" + bookId;
		String result = getPartString(url1, context);
		Log.i("Praeda", result);
		if (result != null) {
			StringReader sr = new StringReader(result);
			InputSource is = new InputSource(sr);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(is);
				doc.getDocumentElement().normalize();
				i = doc.getElementsByTagName("ArrayOfPage").item(0)
						.getChildNodes().getLength();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
		}
		return i;
	}
}
