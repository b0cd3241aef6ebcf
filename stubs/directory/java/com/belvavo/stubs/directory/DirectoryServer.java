/*
 * Stand-in for the station directory server (the OPML Browse, Search, Describe, Tune and Report
 * methods) and for the three partner feed servers, for runs and tests on this machine only.
 * A small HTTP server on 127.0.0.1 (the JDK's com.sun.net.httpserver) that computes each answer
 * from the request and the data file directory-stations.txt beside it; its documents carry its
 * own 127.0.0.1 URLs for links, logos and streams. It also serves station logos (a small PNG
 * drawn here), a short audio stream of its own (a tone as 16-bit PCM in a WAV container) and
 * .m3u / .pls playlists pointing at that stream. The app is sent here by the system property
 * carinternetradio.http.redirect (read in HTTPUtils). Start: see README.md, or start(port).
 */
package com.belvavo.stubs.directory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class DirectoryServer {

	/** Id of the free-stations list, RequestHelper's freeId. */
	public static final String FREE_ID = "c417833";
	private static final int SAMPLE_RATE = 22050;
	/** Longer than the player's default 10-second buffer, so that a station plays before its stream runs out. */
	private static final int STREAM_SECONDS = 15;
	/** Length of every song in the now-playing answer, in seconds. */
	private static final int SONG_SECONDS = 180;
	private static final String[][] PROBLEMS = {
		{ "noplay", "Station does not play" },
		{ "wronginfo", "Station information is wrong" },
		{ "quality", "Poor audio quality" } };

	private static HttpServer server;
	/** The data file's records, each split at '|'. */
	private static List<String[]> data;

	/**
	 * Starts the server on 127.0.0.1 (port 0 takes a free port) unless it runs already, and
	 * returns its port.
	 */
	public static synchronized int start(int port) throws IOException {
		if (server == null) {
			data = load();
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			server.createContext("/", DirectoryServer::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "DirectoryServer");
				t.setDaemon(true);
				return t;
			}));
			server.start();
		}
		return getPort();
	}

	/** The port, or -1 when the server is not running. */
	public static synchronized int getPort() {
		return server == null ? -1 : server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Runs the server on the port given as the first argument (default 8080) until killed. */
	public static void main(String[] args) throws IOException {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Directory stand-in on http://127.0.0.1:" + port
				+ "/ ; point the app at it with -Dcarinternetradio.http.redirect=http://127.0.0.1:" + port);
	}

	private static List<String[]> load() throws IOException {
		List<String[]> records = new ArrayList<>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				DirectoryServer.class.getResourceAsStream("/directory-stations.txt"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				if (!line.isBlank() && !line.startsWith("#")) {
					records.add(line.split("\\|", -1));
				}
			}
		}
		return records;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = new HashMap<>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				int i = pair.indexOf('=');
				params.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
			}
			String base = "http://127.0.0.1:" + exchange.getLocalAddress().getPort();
			String xml = null;
			switch (path) {
			case "/Browse.ashx": xml = browse(base, params); break;
			case "/Search.ashx": xml = search(base, params.get("query")); break;
			case "/Describe.ashx": xml = describe(base, params); break;
			case "/Tune.ashx":
				if (!"ebrowse".equals(params.get("c")) && station(params.get("id")) != null) {
					String[] best = streams(station(params.get("id")))[0];
					send(exchange, 200, "audio/x-mpegurl", text(base + "/stream/" + params.get("id") + "-" + best[0] + ".wav\n"));
					return;
				}
				xml = tune(base, params.get("id"));
				break;
			case "/Report.ashx": xml = report(base, params); break;
			case "/Listen/addictedtoradio-stations.xml": xml = stationsFeed(base, "1"); break;
			case "/StationFeed/streamingstations.xml": xml = stationsFeed(base, "3"); break;
			case "/shoutcast/accuradio.opml": xml = accuRadio(base); break;
			default:
				String name = path.substring(path.lastIndexOf('/') + 1);
				String id = name.replaceAll("[-.].*", "");
				if (station(id) != null || partner(id) != null) {
					String[] s = station(id) != null ? station(id) : partner(id);
					String stream = base + "/stream/" + name.replaceAll("\\..*", "") + ".wav";
					if (path.equals("/logo/" + id + ".png")) {
						send(exchange, 200, "image/png", logo(id));
						return;
					} else if (path.equals("/stream/" + name) && name.endsWith(".wav")) {
						send(exchange, 200, "audio/wav", wav(id));
						return;
					} else if (path.equals("/stream/" + name) && name.endsWith(".m3u")) {
						send(exchange, 200, "audio/x-mpegurl", text(stream + "\n"));
						return;
					} else if (path.equals("/stream/" + name) && name.endsWith(".pls")) {
						send(exchange, 200, "audio/x-scpls", text("[playlist]\nNumberOfEntries=1\nFile1=" + stream
								+ "\nTitle1=" + s[3] + "\nLength1=-1\nVersion=2\n"));
						return;
					}
				}
				send(exchange, 404, "text/plain", text("Not found: " + path + "\n"));
				return;
			}
			send(exchange, 200, "text/xml; charset=utf-8", text(xml));
		} finally {
			exchange.close();
		}
	}

	// ---- directory methods ----

	private static String browse(String base, Map<String, String> params) {
		String id = params.get("id");
		StringBuilder body = new StringBuilder();
		if ("presets".equals(params.get("c"))) {
			return presets(base, params.get("username"), params.get("folder"));
		} else if (id == null) {
			for (String[] c : records("category")) {
				body.append("<outline type=\"link\" text=\"").append(escape(c[3])).append("\" URL=\"")
					.append(escape(base + "/Browse.ashx?id=" + c[1])).append("\" key=\"").append(c[2]).append("\"/>\n");
			}
			return opml("Browse", body);
		} else if (id.equals(FREE_ID)) {
			List<String> formats = Arrays.asList(params.getOrDefault("formats", "mp3,wma").split(","));
			for (String[] s : records("station")) {
				if (s[10].equals("free") && Arrays.stream(streams(s)).anyMatch(st -> formats.contains(st[2]))) {
					body.append(audio(base, s, ""));
				}
			}
			return opml("Free Stations", body);
		} else if (station(id) != null) {
			return opml("You may also like", related(base, station(id)));
		}
		for (String[] c : records("category")) {
			if (c[1].equals(id)) {
				body.append("<outline type=\"text\" text=\"Stations\" key=\"stations\">\n");
				for (String[] s : records("station")) {
					if (s[2].equals(id)) {
						body.append(audio(base, s, ""));
					}
				}
				return opml(c[3], body.append("</outline>\n"));
			}
		}
		return fault("Invalid id: " + id);
	}

	private static String presets(String base, String username, String folder) {
		StringBuilder body = new StringBuilder();
		for (String[] p : records("preset")) {
			if (!p[1].equals(username)) {
				continue;
			} else if (folder == null) {
				body.append("<outline type=\"link\" text=\"").append(escape(p[2])).append("\" URL=\"").append(escape(base
						+ "/Browse.ashx?c=presets&username=" + encode(username) + "&folder=" + encode(p[2]))).append("\"/>\n");
			} else if (p[2].equals(folder)) {
				String[] ids = p[3].split(" ");
				for (int i = 0; i < ids.length; i++) {
					body.append(audio(base, station(ids[i]), " is_preset=\"true\" preset_number=\"" + (i + 1) + "\""));
				}
			}
		}
		return body.length() == 0 ? fault("Invalid username") : opml(folder == null ? "Presets" : folder, body);
	}

	/** Stations whose name, genre, song, artist, description or frequency hold every word of the query. */
	private static String search(String base, String query) {
		if (query == null || query.isBlank()) {
			return fault("Empty query");
		}
		StringBuilder body = new StringBuilder();
		for (String[] s : records("station")) {
			String about = String.join(" ", Arrays.copyOfRange(s, 3, 9)).toLowerCase();
			if (Arrays.stream(query.toLowerCase().trim().split("\\s+")).allMatch(about::contains)) {
				body.append(audio(base, s, ""));
			}
		}
		if (body.length() == 0) {
			body.append("<outline type=\"text\" text=\"No stations or shows available\"/>\n");
		}
		return opml(query, body);
	}

	private static String describe(String base, Map<String, String> params) {
		String[] s = station(params.get("id"));
		if (s == null) {
			return fault("Invalid id: " + params.get("id"));
		}
		StringBuilder body = new StringBuilder();
		if ("nowplaying".equals(params.get("c"))) {
			long second = System.currentTimeMillis() / 1000;
			body.append("<outline type=\"text\" text=\"").append(escape(s[3])).append("\" guide_id=\"").append(s[1])
				.append("\" key=\"station\" image=\"").append(base).append("/logo/").append(s[1]).append(".png\"/>\n")
				.append("<outline type=\"text\" text=\"").append(escape(s[6] + " - " + s[7])).append("\" key=\"song\" seconds_remaining=\"")
				.append(SONG_SECONDS - second % SONG_SECONDS).append("\" duration=\"").append(SONG_SECONDS).append("\"/>\n")
				.append("<outline type=\"text\" text=\"").append(escape(s[5] + ": " + s[8])).append("\"/>\n");
			return opml("Now Playing", body);
		}
		body.append("<outline type=\"object\" text=\"").append(escape(s[3])).append("\" guide_id=\"").append(s[1]).append("\">")
			.append("<station><guide_id>").append(s[1]).append("</guide_id><frequency>").append(escape(s[4]))
			.append("</frequency><current_song>").append(escape(s[7])).append("</current_song><current_artist>").append(escape(s[6]))
			.append("</current_artist><description>").append(escape(s[8])).append("</description><logo>").append(base).append("/logo/")
			.append(s[1]).append(".png</logo><is_available>true</is_available><has_song>true</has_song></station></outline>\n");
		if ("recommendation".equals(params.get("detail"))) {
			body.append(related(base, s));
		}
		return opml(s[3], body);
	}

	/** Up to three other stations, those of the station's own category first. */
	private static String related(String base, String[] station) {
		StringBuilder body = new StringBuilder("<outline type=\"text\" text=\"You may also like\" key=\"related\">\n");
		records("station").stream().filter(s -> s != station).sorted(Comparator.comparing(s -> !s[2].equals(station[2])))
			.limit(3).forEach(s -> body.append(audio(base, s, "")));
		return body.append("</outline>\n").toString();
	}

	/** One audio outline for each stream of the station, each pointing at its .m3u playlist. */
	private static String tune(String base, String id) {
		String[] s = station(id);
		if (s == null) {
			return fault("Invalid id: " + id);
		}
		StringBuilder body = new StringBuilder();
		for (String[] st : streams(s)) {
			body.append("<outline type=\"audio\" text=\"").append(escape(s[3])).append("\" URL=\"").append(base).append("/stream/")
				.append(id).append('-').append(st[0]).append(".m3u\" bitrate=\"").append(st[0]).append("\" reliability=\"")
				.append(st[1]).append("\" media_type=\"").append(st[2]).append("\" guide_id=\"").append(id)
				.append("\" item=\"station\"/>\n");
		}
		return opml("", body);
	}

	/** Without a problem the report wizard's choices; with one, the receipt. */
	private static String report(String base, Map<String, String> params) {
		String[] s = station(params.get("id"));
		if (s == null) {
			return fault("Invalid id: " + params.get("id"));
		}
		StringBuilder body = new StringBuilder();
		for (String[] p : PROBLEMS) {
			if (p[0].equals(params.get("problem"))) {
				return opml("Report a problem", body.append("<outline type=\"text\" text=\"")
						.append(escape("Thank you, your report on " + s[3] + " (" + p[1] + ") was received")).append("\"/>\n"));
			}
			body.append("<outline type=\"link\" text=\"").append(p[1]).append("\" URL=\"")
				.append(escape(base + "/Report.ashx?id=" + s[1] + "&c=wizard&problem=" + p[0])).append("\"/>\n");
		}
		return opml("Report a problem", body);
	}

	// ---- partner feeds ----

	/** The Stations document of partner 1 or 3. */
	private static String stationsFeed(String base, String feed) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Stations>\n");
		for (String[] p : records("partner")) {
			if (!p[1].equals(feed)) {
				continue;
			}
			xml.append("<Station><StationId>").append(p[2]).append("</StationId><Name>").append(escape(p[3])).append("</Name><Slogan>")
				.append(escape(p[4])).append("</Slogan><Description>").append(escape(p[5])).append("</Description><WebUrl>").append(base)
				.append("/stream/").append(p[2]).append(".m3u</WebUrl><Logos><Logo><LogoUrl>").append(base).append("/logo/")
				.append(p[2]).append(".png</LogoUrl></Logo></Logos>\n<Genres>");
			for (String genre : p[6].split(",")) {
				xml.append("<Genre>").append(escape(genre)).append("</Genre>");
			}
			xml.append("</Genres>\n<Streams>");
			for (String[] st : streams(p)) {
				xml.append("<Stream><StreamUrl>").append(base).append("/stream/").append(p[2]).append('-').append(st[0])
					.append(".wav</StreamUrl><MediaType>").append(st[1].toUpperCase()).append("</MediaType><BitRate>")
					.append(st[0]).append("</BitRate></Stream>");
			}
			xml.append("</Streams></Station>\n");
		}
		return xml.append("</Stations>\n").toString();
	}

	/** AccuRadio's OPML: one text outline a genre holding its channels, each a .pls link. */
	private static String accuRadio(String base) {
		Map<String, StringBuilder> genres = new LinkedHashMap<>();
		for (String[] p : records("partner")) {
			if (p[1].equals("accu")) {
				genres.computeIfAbsent(p[6], g -> new StringBuilder()).append("<outline type=\"audio\" text=\"")
					.append(escape(p[3])).append("\" URL=\"").append(base).append("/stream/").append(p[2]).append(".pls\"/>\n");
			}
		}
		StringBuilder body = new StringBuilder();
		genres.forEach((genre, outlines) -> body.append("<outline text=\"").append(escape(genre)).append("\">\n")
				.append(outlines).append("</outline>\n"));
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<opml version=\"1.0\"><head><title>AccuRadio</title></head>\n<body>\n"
				+ body + "</body></opml>\n";
	}

	// ---- documents ----

	/** A station as a directory audio outline, with its best stream's bitrate and reliability. */
	private static String audio(String base, String[] s, String extra) {
		String[] best = streams(s)[0];
		StringBuilder formats = new StringBuilder();
		for (String[] st : streams(s)) {
			if (formats.indexOf(st[2]) < 0) {
				formats.append(formats.length() == 0 ? "" : ",").append(st[2]);
			}
		}
		return "<outline type=\"audio\" text=\"" + escape(s[3]) + "\" URL=\"" + escape(base + "/Tune.ashx?id=" + s[1]) + "\" guide_id=\""
				+ s[1] + "\" bitrate=\"" + best[0] + "\" reliability=\"" + best[1] + "\" formats=\"" + formats
				+ "\" subtext=\"" + escape(s[6] + " - " + s[7]) + "\" image=\"" + base + "/logo/" + s[1] + ".png\" item=\"station\""
				+ extra + "/>\n";
	}

	private static String opml(String title, CharSequence body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<opml version=\"1\"><head><title>" + escape(title)
				+ "</title><status>200</status></head>\n<body>\n" + body + "</body></opml>\n";
	}

	private static String fault(String fault) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<opml version=\"1\"><head><status>400</status><fault>" + escape(fault)
				+ "</fault></head>\n<body>\n</body></opml>\n";
	}

	/** A 32x32 logo in one colour taken from the station id. */
	private static byte[] logo(String id) throws IOException {
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[32 * 32];
		Arrays.fill(pixels, java.awt.Color.HSBtoRGB(Math.floorMod(id.hashCode(), 360) / 360f, 0.6f, 0.8f));
		image.setRGB(0, 0, 32, 32, pixels, 0, 32);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	/** A few seconds of a sine tone, its pitch taken from the station id, as mono 16-bit PCM WAV. */
	private static byte[] wav(String id) {
		double hz = 220 * Math.pow(2, Math.floorMod(id.hashCode(), 12) / 12.0);
		int samples = SAMPLE_RATE * STREAM_SECONDS;
		ByteBuffer wav = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
		wav.put(text("RIFF")).putInt(36 + 2 * samples).put(text("WAVEfmt ")).putInt(16).putShort((short) 1)
			.putShort((short) 1).putInt(SAMPLE_RATE).putInt(2 * SAMPLE_RATE).putShort((short) 2).putShort((short) 16)
			.put(text("data")).putInt(2 * samples);
		for (int i = 0; i < samples; i++) {
			wav.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / SAMPLE_RATE)));
		}
		return wav.array();
	}

	// ---- data and helpers ----

	private static List<String[]> records(String kind) {
		List<String[]> records = new ArrayList<>();
		for (String[] r : data) {
			if (r[0].equals(kind)) {
				records.add(r);
			}
		}
		return records;
	}

	private static String[] station(String id) {
		return records("station").stream().filter(s -> s[1].equals(id)).findFirst().orElse(null);
	}

	private static String[] partner(String id) {
		return records("partner").stream().filter(p -> p[2].equals(id)).findFirst().orElse(null);
	}

	/** A station's streams, each split at ':', the highest bitrate first. */
	private static String[][] streams(String[] s) {
		String[][] streams = Arrays.stream(s[s[0].equals("station") ? 9 : 7].split(" ")).map(st -> st.split(":"))
				.toArray(String[][]::new);
		Arrays.sort(streams, (a, b) -> Integer.parseInt(b[0]) - Integer.parseInt(a[0]));
		return streams;
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static byte[] text(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
