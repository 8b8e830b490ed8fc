package net.nortetro;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The server stand-in as a child JVM (this JVM's class path) working in dir, reaching the web
 * stand-in on webPort as its HTTP proxy; driven through its console. Also used by the mailman part's tests.
 */
public class ServerProcess implements Closeable {

	private final Process p;
	private final Writer in;
	private final BlockingQueue<String> out = new LinkedBlockingQueue<>();

	public ServerProcess(File dir, int port, int webPort) throws IOException {
		p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + webPort,
				"-cp", System.getProperty("java.class.path"), "standin.StandInServer", "--port", "" + port).directory(dir).redirectErrorStream(true).start();
		in = new OutputStreamWriter(p.getOutputStream());
		Thread t = new Thread(() -> new BufferedReader(new InputStreamReader(p.getInputStream())).lines().forEach(l -> {
			System.out.println(port + " " + l);
			out.add(l);
		}));
		t.setDaemon(true);
		t.start();
		read("[INFO] Done: stand-in server");
	}

	/** Runs console lines; returns what they printed, up to the reply to a last unknown verb "sync". */
	public String run(String... lines) throws IOException {
		for (String l : lines) in.write(l + "\n");
		in.write("sync\n");
		in.flush();
		return read("Error: Unknown verb sync");
	}

	/** The output up to a line starting with want; fails when it has not come within 20 s. */
	private String read(String want) {
		StringBuilder sb = new StringBuilder();
		long end = System.currentTimeMillis() + 20000;
		try {
			for (String l; (l = out.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; sb.append(l).append('\n'))
				if (l.startsWith(want)) return sb.toString();
		} catch (InterruptedException e) {
		}
		throw new AssertionError("No \"" + want + "\" after:\n" + sb);
	}

	/** Stops the server (it saves) and waits for its end. */
	@Override
	public void close() throws IOException {
		try {
			in.write("stop\n");
			in.flush();
			p.waitFor(20, TimeUnit.SECONDS);
		} catch (IOException | InterruptedException e) {
		}
		p.destroy();
	}
}
