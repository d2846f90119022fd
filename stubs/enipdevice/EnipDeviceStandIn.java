/*
 * Stand-in for the EtherNet/IP devices the server reads (a LiquiLine analyser or a Proline flow
 * meter): the devices are not rebuilt. It answers RegisterSession and SendRRData on
 * BIND_ADDRESS:44818 with the Assembly 100 bytes written as hex in DATA_FILE, read again for every
 * request. It builds its bytes itself, not with the project's packet classes.
 *
 * Start: java -cp target/<jar> enipdevice.EnipDeviceStandIn BIND_ADDRESS DATA_FILE
 */
package enipdevice;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.HexFormat;

/**
 * A device answering EtherNet/IP requests on port 44818 of one address.
 */
public class EnipDeviceStandIn {

	private static final int PORT = 44818;
	private static final int REGISTER_SESSION = 0x65;
	private static final int UNREGISTER_SESSION = 0x66;
	private static final int SEND_RR_DATA = 0x6F;

	private final ServerSocket serverSocket;
	private final File dataFile;
	private int nextSessionHandle = 0x1000;

	/**
	 * Listens on BIND_ADDRESS:44818.
	 *
	 * @param bindAddress the address to listen on
	 * @param dataFile the file holding the assembly's bytes as hex
	 * @throws IOException if the port cannot be bound
	 */
	public EnipDeviceStandIn(String bindAddress, File dataFile) throws IOException {
		this.serverSocket = new ServerSocket(PORT, 50, InetAddress.getByName(bindAddress));
		this.dataFile = dataFile;
	}

	/**
	 * Starts the device: java -cp target/&lt;jar&gt; enipdevice.EnipDeviceStandIn BIND_ADDRESS DATA_FILE
	 *
	 * @param args the bind address and the data file
	 * @throws IOException if the port cannot be bound
	 */
	public static void main(String[] args) throws IOException {
		System.out.println("Device stand-in listening on " + args[0] + ":" + PORT);
		new EnipDeviceStandIn(args[0], new File(args[1])).run();
	}

	/**
	 * Accepts connections in a thread of its own until closed.
	 */
	public void start() {
		new Thread(this::run, "device-" + serverSocket.getInetAddress().getHostAddress()).start();
	}

	/**
	 * Stops listening.
	 *
	 * @throws IOException if closing fails
	 */
	public void close() throws IOException {
		serverSocket.close();
	}

	// Accepts connections and serves each in a thread of its own
	private void run() {
		try {
			while (true) {
				Socket socket = serverSocket.accept();
				new Thread(() -> serve(socket)).start();
			}
		} catch (IOException e) {
			// Closed
		}
	}

	// Answers the requests of one connection until the peer closes it or unregisters
	private void serve(Socket socket) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			int sessionHandle = 0;
			while (true) {
				byte[] header = new byte[24];
				in.readFully(header);
				ByteBuffer request = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
				int command = request.getShort(0) & 0xFFFF;
				byte[] data = new byte[request.getShort(2) & 0xFFFF];
				in.readFully(data);
				long senderContext = request.getLong(12);
				byte[] replyData;
				if (command == REGISTER_SESSION) {
					sessionHandle = nextSessionHandle++;
					replyData = data;
				} else if (command == SEND_RR_DATA) {
					// Every SendRRData gets a Get Attribute Single reply carrying the file's
					// bytes, whatever service or path the request names; a real device answers the
					// request it was sent.
					replyData = sendRRDataReply(readDataFile());
				} else if (command == UNREGISTER_SESSION) {
					return;
				} else {
					// An unknown command gets no reply here, while EtherNet/IP has a device answer
					// it with an unsupported-command status.
					continue;
				}
				ByteBuffer reply = ByteBuffer.allocate(24 + replyData.length).order(ByteOrder.LITTLE_ENDIAN);
				reply.putShort((short) command).putShort((short) replyData.length).putInt(sessionHandle)
						.putInt(0).putLong(senderContext).putInt(0).put(replyData);
				out.write(reply.array());
				out.flush();
			}
		} catch (IOException e) {
			// Peer closed
		}
	}

	// SendRRData body: Null Address item, then Unconnected Data item with a Get Attribute Single reply
	private static byte[] sendRRDataReply(byte[] assembly) {
		ByteBuffer body = ByteBuffer.allocate(20 + assembly.length).order(ByteOrder.LITTLE_ENDIAN);
		body.putInt(0).putShort((short) 0).putShort((short) 2);
		body.putShort((short) 0).putShort((short) 0);
		body.putShort((short) 0xB2).putShort((short) (4 + assembly.length));
		body.put((byte) 0x8E).put((byte) 0).put((byte) 0).put((byte) 0).put(assembly);
		return body.array();
	}

	// The assembly's bytes, written as hex in the data file with whitespace ignored
	private byte[] readDataFile() throws IOException {
		String hex = new String(Files.readAllBytes(dataFile.toPath())).replaceAll("\\s", "");
		return HexFormat.of().parseHex(hex);
	}
}
