/*
 * Stand-in for the comic web service that the app's Connection talks to, which can't be had here.
 * A small HTTP server (plain JDK) that serves the one book of a data folder (book.properties and
 * the pictures page<i>.png and thumb<i>.png) and computes every answer from it.
 * Start by hand: java stubs/service/comicservice/ComicService.java [port] [data folder]
 */
package comicservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Properties;

public class ComicService {

	/** The child elements of a Book, a Page and an HPanel, in the positions the app reads. */
	static final String[] BOOK = { "Ageclass", "Author", "Coloring", "Country", "Cover", "Created",
			"Currency", "Description", "Direction", "Drawings", "Format", "Genre", "Id",
			"Illustrator", "Imprint", "Inking", "Maincolor", "Pages", "Price", "Published",
			"Publisher", "Rating", "Released", "Series", "Size", "Subcolor", "Textadaption",
			"Title" };
	static final String[] PAGE = { "Audio", "Color", "Comment", "ComicId", "Free", "Height",
			"Image", "Id", "Number", "Panels", "Sound", "Text", "Thumb", "Title" };
	static final String[] HPANEL = { "Color", "Id", "Left", "Top", "Right", "Bottom", "Number",
			"PageId" };

	private final File dir;
	private final Properties book = new Properties();

	ComicService(File dir) throws IOException {
		this.dir = dir;
		try (InputStream in = new FileInputStream(new File(dir, "book.properties"))) {
			book.load(in);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
		File dir = new File(args.length > 1 ? args[1] : "stubs/comicservice");
		start(port, dir);
		System.out.println("Comic service stand-in on port " + port + ", data " + dir);
	}

	/** Starts the service on localhost at the port; stop it with stop(0). */
	public static HttpServer start(int port, File dir) throws IOException {
		final ComicService service = new ComicService(dir);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			try {
				String answer = service.answer(exchange);
				byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	/** The answer to a request, or null for 404. */
	String answer(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
		if (path.length != 2)
			return null;
		String[] arg = path[1].split("_");
		String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
		switch (path[0]) {
		case "blob":
			return picture(path[1]);
		case "getpagebloburl":
			return isBook(arg[0]) && picture("page" + arg[1]) != null
					? "<string>" + host + "blob/page" + arg[1] + "</string>" : null;
		case "getminipagebloburl":
			return isBook(arg[0]) && picture("thumb" + arg[1]) != null
					? "<string>" + host + "blob/thumb" + arg[1] + "</string>" : null;
		case "GetPageImageByPageNr":
			return pictureXml(arg, "page");
		case "GetImageMiniByPageNr":
			return pictureXml(arg, "thumb");
		case "GetPicturePart":
			return picturePart(arg);
		case "GetBookInfo":
			return isBook(arg[0]) ? element("Book", BOOK) : null;
		case "GetPages":
			if (!isBook(arg[0]))
				return null;
			StringBuilder pages = new StringBuilder("<ArrayOfPage>");
			for (int i = 0; i < pageCount(); i++)
				pages.append(page(i));
			return pages.append("</ArrayOfPage>").toString();
		case "GetHPanel":
			return panels(Integer.parseInt(arg[0]));
		case "GetPublisher":
			return isBook(arg[0]) ? "<Publisher><Description/><Id>" + book.getProperty("Id") + "</Id><Logo/>"
					+ "<Name>" + escape(book.getProperty("Publisher")) + "</Name>"
					+ "<Series>" + escape(book.getProperty("Series")) + "</Series></Publisher>"
					: null;
		default:
			return null;
		}
	}

	private boolean isBook(String id) {
		return book.getProperty("Id").equals(id);
	}

	private int pageCount() {
		return Integer.parseInt(book.getProperty("Pages"));
	}

	/** The picture of that name as Base64 text, or null if there is none. */
	private String picture(String name) throws IOException {
		File file = new File(dir, name + ".png");
		return file.isFile() ? Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath())) : null;
	}

	/** {bookId}_{index}: the index and the picture in an ArrayOfstring. */
	private String pictureXml(String[] arg, String kind) throws IOException {
		String picture = isBook(arg[0]) ? picture(kind + arg[1]) : null;
		return picture == null ? null
				: "<ArrayOfstring><string>" + arg[1] + "</string><string>" + picture + "</string></ArrayOfstring>";
	}

	/**
	 * {bookId}_{page}_{part}_{max}: part of max+1 of the page picture's Base64 text, in JSON over
	 * three lines.
	 */
	private String picturePart(String[] arg) throws IOException {
		String picture = isBook(arg[0]) ? picture("page" + arg[1]) : null;
		int part = Integer.parseInt(arg[2]);
		int parts = Integer.parseInt(arg[3]) + 1;
		if (picture == null || part >= parts)
			return null;
		int length = picture.length();
		return "{\n\"part\":\"" + picture.substring(part * length / parts, (part + 1) * length / parts) + "\"\n}";
	}

	private String page(int i) {
		String prefix = "Page." + i + ".";
		String[] values = { "", book.getProperty(prefix + "Color"), "", book.getProperty("Id"),
				book.getProperty(prefix + "Free"), "", "", String.valueOf(i), String.valueOf(i),
				String.valueOf(book.getProperty(prefix + "Panels").split(";").length), "", "", "",
				book.getProperty(prefix + "Title") };
		return element("Page", PAGE, values);
	}

	private String panels(int page) {
		String panels = book.getProperty("Page." + page + ".Panels");
		if (panels == null)
			return null;
		StringBuilder sb = new StringBuilder("<ArrayOfHPanel>");
		String[] list = panels.split(";");
		for (int i = 0; i < list.length; i++) {
			String[] edge = list[i].split(" ");
			sb.append(element("HPanel", HPANEL, new String[] { "", String.valueOf(i), edge[0],
					edge[1], edge[2], edge[3], String.valueOf(i), String.valueOf(page) }));
		}
		return sb.append("</ArrayOfHPanel>").toString();
	}

	/** An element whose children take the book's property of their name. */
	private String element(String name, String[] children) {
		String[] values = new String[children.length];
		for (int i = 0; i < children.length; i++)
			values[i] = book.getProperty(children[i], "");
		return element(name, children, values);
	}

	/** An element with the children and values, without white space between them. */
	private static String element(String name, String[] children, String[] values) {
		StringBuilder sb = new StringBuilder("<" + name + ">");
		for (int i = 0; i < children.length; i++)
			sb.append("<" + children[i] + ">" + escape(values[i]) + "</" + children[i] + ">");
		return sb.append("</" + name + ">").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
