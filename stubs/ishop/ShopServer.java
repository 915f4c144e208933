/*
 * Stand-in for the shop's server, which the app reaches at http://<server>/ishop/android_qry.php.
 * The real server is outside code that can't be had here; this small replacement answers the same
 * form POSTs from data files of a few made-up rows in stubs/ (users.txt, items.txt, barcodes.txt,
 * tab-separated) and appends exported transactions to a file. It never issues a licence.
 *
 * Start it from the project's root: java stubs/ishop/ShopServer.java [port]   (default 8080)
 */
package ishop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopServer {
	/** Splits the fields of a row in an answer, as the app reads them. */
	static final String DELIMITER = "\u0001";

	private final HttpServer server;
	private final File dir;
	private final File transactions;

	/** Listens on 127.0.0.1 at the port (0 for a free one), reading its data files from dir. */
	public ShopServer(int port, File dir, File transactions) throws IOException {
		this.dir = dir;
		this.transactions = transactions;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/ishop/android_qry.php", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File dir = new File("stubs");
		new ShopServer(port, dir, new File(dir, "transactions.txt"));
		System.out.println("Shop server stand-in on 127.0.0.1:" + port + ", data in " + dir.getAbsolutePath());
	}

	private void handle(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Charset cs = type != null && type.contains("charset=")
				? Charset.forName(type.substring(type.indexOf("charset=") + 8).trim())
				: StandardCharsets.UTF_8;
		byte[] answer = answer(parse(new String(ex.getRequestBody().readAllBytes(), cs), cs))
				.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(200, answer.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(answer);
		}
	}

	private static Map<String, List<String>> parse(String body, Charset cs) {
		Map<String, List<String>> form = new HashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), cs);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), cs);
			form.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
		}
		return form;
	}

	private static String field(Map<String, List<String>> form, String name) {
		List<String> values = form.get(name);
		return values == null ? null : values.get(0);
	}

	/** First line OK, then a row a line; or a line of error text. */
	String answer(Map<String, List<String>> form) {
		String function = field(form, "FUNCTION");
		try {
			if ("0".equals(function))
				return rows("users.txt");
			if ("100".equals(function))
				return "No licence can be issued for device " + field(form, "DEVICE");
			if (!"1".equals(function) && !"2".equals(function) && !"3".equals(function))
				return "Unknown FUNCTION " + function;
			if (!isUser(field(form, "USER"), field(form, "PWD")))
				return "Invalid user or password";
			if ("1".equals(function))
				return rows("items.txt");
			if ("2".equals(function))
				return rows("barcodes.txt");
			List<String> lines = form.getOrDefault("LINE[]", new ArrayList<>());
			Files.write(transactions.toPath(), lines, StandardCharsets.UTF_8,
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			return "OK\n";
		} catch (IOException e) {
			return "Server error: " + e;
		}
	}

	private List<String[]> read(String file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(new File(dir, file).toPath(), StandardCharsets.UTF_8))
			if (!line.isEmpty())
				rows.add(line.split("\t", -1));
		return rows;
	}

	private String rows(String file) throws IOException {
		StringBuilder sb = new StringBuilder("OK\n");
		for (String[] row : read(file))
			sb.append(String.join(DELIMITER, row)).append('\n');
		return sb.toString();
	}

	private boolean isUser(String user, String pwd) throws IOException {
		for (String[] row : read("users.txt"))
			if (row.length >= 2 && row[0].equals(user) && row[1].equals(pwd))
				return true;
		return false;
	}
}
