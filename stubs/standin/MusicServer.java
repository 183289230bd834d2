package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

/**
 * Stand-in for the music search services the app's sources read (their addresses are hidden in
 * the code and cannot be reached here): a small catalogue searched for real, answered in the page
 * format each source parses, and each track's audio bytes served with their length.
 *
 * <ul>
 * <li>/solr?q=words: XML docs (id, artist_name, name, duration in seconds), as SolrSource reads.
 * <li>/fma?q=words: play-item blocks with the track's link, as PlayItemSource reads.
 * <li>/web/words: list items (data-secret, byArtist, name, duration label), as CombinedSource reads.
 * <li>/videos?search=words: JSON videos (id, title), ending with the search's own id, as
 * JsonVideoSource reads; /embed/video/ID: a video page whose "url" entries lead to the track.
 * <li>/tracks/ID.mp3, /cdn/H264/ID.mp3 and /ok?code=ID: the track's bytes (GET, or HEAD for the
 * length alone).
 * </ul>
 * Words are separated by anything but letters and digits; a track matches when its artist and
 * title hold them all.
 */
public class MusicServer {

	/** 128 kbps is 16000 bytes a second. */
	private static final int BYTES_PER_SECOND = 16000;

	private static final Object[][] CATALOGUE = {
			{ "101", "Aria Nova", "Quiet Hills", 22 },
			{ "102", "Aria Nova", "Sunrise Road", 35 },
			{ "103", "Blue Lake", "Night Swim", 27 },
			{ "104", "The Copper Kites", "Night Drive", 24 },
			{ "105", "The Copper Kites", "Morning Run", 31 },
	};

	private final HttpServer server;

	private MusicServer(HttpServer server) {
		this.server = server;
	}

	/** Starts on 127.0.0.1 at a free port. */
	public static MusicServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		MusicServer musicServer = new MusicServer(server);
		server.createContext("/solr", exchange -> musicServer.answer(exchange, musicServer.solr(query(exchange, "q"))));
		server.createContext("/fma", exchange -> musicServer.answer(exchange, musicServer.playItems(query(exchange, "q"))));
		server.createContext("/web/", exchange -> musicServer.answer(exchange, musicServer.listItems(path(exchange, "/web/"))));
		server.createContext("/videos", exchange -> musicServer.answer(exchange, musicServer.videos(query(exchange, "search"))));
		server.createContext("/embed/video/", exchange -> musicServer.answer(exchange, musicServer.videoPage(path(exchange, "/embed/video/"))));
		server.createContext("/tracks/", exchange -> track(exchange, path(exchange, "/tracks/").replace(".mp3", "")));
		server.createContext("/cdn/H264/", exchange -> track(exchange, path(exchange, "/cdn/H264/").replace(".mp3", "")));
		server.createContext("/ok", exchange -> track(exchange, query(exchange, "code")));
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return musicServer;
	}

	public void stop() {
		server.stop(0);
	}

	/** http://127.0.0.1:port */
	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public String trackUrl(String id) {
		return base() + "/tracks/" + id + ".mp3";
	}

	/** The bytes of a track, made here: as many as its duration takes at 128 kbps. */
	public static byte[] audio(int seconds) {
		byte[] bytes = new byte[seconds * BYTES_PER_SECOND];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) i;
		}
		return bytes;
	}

	private static String query(HttpExchange exchange, String name) {
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			if (pair.startsWith(name + "="))
				return pair.substring(name.length() + 1);
		}
		return "";
	}

	private static String path(HttpExchange exchange, String context) {
		return exchange.getRequestURI().getPath().substring(context.length());
	}

	private List<Object[]> find(String query) {
		String[] words = decode(query).toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+");
		List<Object[]> found = new ArrayList<Object[]>();
		for (Object[] track : CATALOGUE) {
			String text = (track[1] + " " + track[2]).toLowerCase(Locale.ROOT);
			boolean all = true;
			for (String word : words) {
				all &= text.contains(word);
			}
			if (all)
				found.add(track);
		}
		return found;
	}

	private String solr(String query) {
		StringBuilder page = new StringBuilder("<response><result name=\"response\">");
		for (Object[] track : find(query)) {
			page.append("<doc><str name=\"id\">").append(track[0]).append("</str><str name=\"artist_name\">")
					.append(track[1]).append("</str><str name=\"name\">").append(track[2])
					.append("</str><int name=\"duration\">").append(track[3]).append("</int></doc>");
		}
		return page.append("</result></response>").toString();
	}

	private String playItems(String query) {
		StringBuilder page = new StringBuilder("<html><body><div class=\"play-list\">\n");
		for (Object[] track : find(query)) {
			page.append("<div class=\"play-item\">\n<span class=\"playicn\">\n<a href=\"").append(trackUrl((String) track[0]))
					.append("\"></a></span>\n<span class=\"ptxt-artist\"><a href=\"/artist\">").append(track[1])
					.append("</a></span>\n<span class=\"ptxt-track\"><a href=\"/track\">").append(track[2])
					.append("</a></span>\n</div>\n");
		}
		return page.append("</div></body></html>").toString();
	}

	private String listItems(String query) {
		StringBuilder page = new StringBuilder("<html><body><ul>\n");
		for (Object[] track : find(query)) {
			int seconds = (Integer) track[3];
			page.append("<li><div data-secret=\"").append(track[0]).append("\"><span itemprop=\"byArtist\">")
					.append(track[1]).append("</span> <span itemprop=\"name\">").append(track[2])
					.append("</span> <span class=\"label label-default\">")
					.append(String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60)).append("</span></div></li>\n");
		}
		return page.append("</ul></body></html>").toString();
	}

	private String videos(String query) {
		StringBuilder page = new StringBuilder("{\"list\":[");
		for (Object[] track : find(query)) {
			page.append("{\"id\":\"").append(track[0]).append("\",\"title\":\"").append(track[1]).append(" - ")
					.append(track[2]).append("\"},");
		}
		return page.append("{}],\"search\":{\"id\":\"").append(query).append("\"}}").toString();
	}

	/** The stream first (no H264 in it), then the MP4 file in the form the app takes. */
	private String videoPage(String id) {
		String base = base().replace("/", "\\/");
		return "{\"qualities\":{\"auto\":[{\"type\":\"application\\/x-mpegURL\",\"url\":\"" + base + "\\/hls\\/" + id
				+ ".m3u8\"}],\"480\":[{\"type\":\"video\\/mp4\",\"url\":\"" + base + "\\/cdn\\/H264\\/" + id + ".mp3\"}]}}";
	}

	private static void track(HttpExchange exchange, String id) throws IOException {
		for (Object[] track : CATALOGUE) {
			if (id.equals(track[0])) {
				byte[] bytes = audio((Integer) track[3]);
				exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
				if (exchange.getRequestMethod().equals("HEAD")) {
					exchange.getResponseHeaders().set("Content-Length", Integer.toString(bytes.length));
					exchange.sendResponseHeaders(200, -1);
				} else {
					exchange.sendResponseHeaders(200, bytes.length);
					try (OutputStream out = exchange.getResponseBody()) {
						out.write(bytes);
					}
				}
				exchange.close();
				return;
			}
		}
		exchange.sendResponseHeaders(404, -1);
		exchange.close();
	}

	private void answer(HttpExchange exchange, String page) throws IOException {
		byte[] bytes = page.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}
}
