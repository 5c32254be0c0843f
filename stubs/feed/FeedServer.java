/*
 * Stand-in for the pollen feed server, which can't be had here. It serves
 * /hooikoortsverwachting_nl.xml on 127.0.0.1: twelve places, five days from today on, the 18 kinds
 * with a level 0..3 each, read from levels.txt beside this file.
 *
 * Run from the project root: java stubs/feed/FeedServer.java PORT [levels file]
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.List;

public class FeedServer {
	static final String[] KINDS = { "els", "hazelaar", "populier", "iep", "wilg", "berk", "beuk", "zuring", "rogge",
			"grassen", "eik", "weegbree", "bijvoet", "ambrosia", "es", "cypres", "brandnetel", "algemeen" };

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		String levelsFile = args.length > 1 ? args[1] : "stubs/feed/levels.txt";
		List<String> lines = Files.readAllLines(Paths.get(levelsFile), StandardCharsets.UTF_8);

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/hooikoortsverwachting_nl.xml", exchange -> {
			byte[] body = feed(lines, LocalDate.now()).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("Feed on http://127.0.0.1:" + port + "/hooikoortsverwachting_nl.xml");
	}

	/**
	 * Each line of levels: plaatsid;plaatsnaam;five groups of 18 digits, one group a day.
	 */
	static String feed(List<String> lines, LocalDate today) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<hooikoortsverwachting>\n");
		for (String line : lines) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] fields = line.split(";");
			String[] days = fields[2].trim().split("\\s+");
			xml.append("  <plaats plaatsnaam=\"").append(fields[1]).append("\">\n");
			xml.append("    <plaatsid>").append(fields[0]).append("</plaatsid>\n");
			xml.append("    <plaatsnaam>").append(fields[1]).append("</plaatsnaam>\n");
			for (int day = 0; day < days.length; day++) {
				xml.append("    <dag>\n      <datum>").append(today.plusDays(day)).append("</datum>\n");
				for (int kind = 0; kind < KINDS.length; kind++) {
					xml.append("      <boom naam=\"").append(KINDS[kind]).append("\"><naam>").append(KINDS[kind])
							.append("</naam><waarde>").append(days[day].charAt(kind)).append("</waarde></boom>\n");
				}
				xml.append("    </dag>\n");
			}
			xml.append("  </plaats>\n");
		}
		return xml.append("</hooikoortsverwachting>\n").toString();
	}
}
