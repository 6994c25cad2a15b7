/*
 * Sends files to an ICAP server for scanning over a plain TCP socket and reads back the reply
 * headers. scanFile checks the file length, connects, and writes a RESPMOD request. It then writes
 * a made-up HTTP request header and response header, streams the file as chunked data, and passes
 * the received header lines to ICAPResponse.request. optionsCheck sends an OPTIONS request through
 * the same connect, send and receive helpers. The socket, reader and writer are shared fields:
 * connect opens them only while socket is null, and disconnect closes them and clears socket so a
 * later call reconnects.
 */
package scan;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("unused")
public class ICAPClient {

	/**
	 * Path set by scanFile and read again when the body is streamed and by convert.
	 */
	private String selectedFile;
	public String profileName;
	private BufferedReader input;
	private DataOutputStream output;
	public String serverAddress;
	private Socket socket;
	public int serverPort;
	/**
	 * Replaced on each receive call and filled with the reply header lines, one per slot.
	 */
	private String[] results;
	private DateFormat dateFormat;
	public String serviceName;
	public String clientIP;
	private long previewBytes;

	public ICAPClient() {
		input = null;
		output = null;
		serverAddress = "192.168.11.122";
		socket = null;
		serverPort = 1344;
		serviceName = "wwrespmod";
		clientIP = "127.0.0.1";
		previewBytes = 30;
		selectedFile = "";
		// Gives a 14-digit second-resolution timestamp used as a path segment in the made-up GET
		// URL.
		dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		profileName = "default";
	}

	public ICAPClient(String serverAddress, int serverPort, String serviceName, String profileName, String clientIP) {
		input = null;
		output = null;
		socket = null;
		selectedFile = "";
		previewBytes = 30;
		dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		setParams(serverAddress, serverPort, serviceName, profileName, clientIP);
	}

	/**
	 * Returns 0 on success or when a socket is already open, and -1 if name lookup or connection
	 * fails. The 30-second read timeout bounds how long receive can block.
	 */
	private int connect(String serverAddress, int serverPort) {
		int retValue = 0;
		if (socket == null) {
			try {
				InetAddress ip_address = InetAddress.getByName(serverAddress);
				socket = new Socket(ip_address, serverPort);
				socket.setSoTimeout(30000);
				output = new DataOutputStream(socket.getOutputStream());
				input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			} catch (Exception e) {
				retValue = -1;
				System.err.println("Error:connect(" + serverAddress + ":" + serverPort + "):" + e);
			}
		}
		return retValue;
	}

	protected byte[] bytes;

	/**
	 * Loads all of selectedFile into bytes, looping because read may return fewer bytes than
	 * asked; on an error it prints and returns whatever bytes holds.
	 */
	private byte[] convert() {
		long filelen = 0;
		try {
			File file = new File(selectedFile);
			InputStream is = new FileInputStream(file);
			filelen = file.length();
			bytes = new byte[(int) filelen];

			int offset = 0;
			int numRead = 0;
			while (offset < bytes.length && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
				offset += numRead;
			}
			is.close();
		} catch (Exception e) {
			System.err.println("Error:convert():" + e);
		}
		return bytes;
	}

	/**
	 * Setting socket to null is what lets connect open a fresh connection next time.
	 */
	private void disconnect() {
		try {
			output.flush();
			output.close();
			input.close();
			socket.close();
			socket = null;
		} catch (Exception e) {
			System.err.println("Error:disconnect():" + e);
		}
	}

	/**
	 * Returns the request text followed by the server reply or an error text; the profile query is
	 * added only for a non-empty profileName, as in "?profile=default".
	 */
	public String optionsCheck() {
		String returnString = "nocheck";
		String profile = "";
		if (!"".equals(profileName))
			profile = "?profile=" + profileName;
		final String optionsString = "OPTIONS icap://" + serverAddress + ":" + serverPort + "/" + serviceName + profile
				+ " ICAP/1.0\r\n" + "Host: " + serverAddress + "\r\n\r\n";
		if (connect(serverAddress, serverPort) > -1) {
			if (send(optionsString) > -1) {
				returnString = receive();
			} else {
				returnString = "Error:optionsCheck:send:" + optionsString;
				disconnect();
			}
		} else {
			returnString = "Error:optionsCheck:connect:" + serverAddress + ":" + serverPort;
		}
		return optionsString + returnString;
	}

	/**
	 * Stops at the first empty line or end of stream, so only the reply header block is collected,
	 * each line ending in "\n".
	 */
	private String receive() {
		String value = "  ";
		String returnString = "";
		results = new String[1024];
		int array_location = 0;
		try {
			while ((value = input.readLine()) != null && value.length() != 0) {
				System.out.println("stdOut:" + value);
				returnString = returnString + value + "\n";
				results[array_location] = value;
				array_location++;
			}
		} catch (Exception e) {
			System.err.println("Error:receive():" + e);
			returnString = "Error:receive():" + e;
		}
		return returnString;
	}

	/**
	 * Maps a reply string to a number: -1 for text starting with "Error" or "Undefined" and for
	 * empty text, 0 for "Clean" or any other text. For example, "Infected:5:name" gives 5, a
	 * non-numeric second field gives 1, and "Blocked" with no colon stays 0.
	 */
	public int resultCode(String returnString) {
		int retValue = 0;
		if (returnString.startsWith("Error") || returnString.startsWith("Undefined") || "".equals(returnString)) {
			retValue = -1;
		}
		if (returnString.startsWith("Infected") || returnString.startsWith("Blocked")) {
			if (returnString.contains(":")) {
				try {
					String[] responses = returnString.split(":", 3);
					retValue = Integer.parseInt(responses[1]);
				} catch (Exception e) {
					System.err.println("Error:scanfiletext:parsereturnString:" + returnString + ":" + e);
					retValue = 1;
				}
			}
		}
		if (returnString.startsWith("Clean")) {
			retValue = 0;
		}
		return retValue;
	}

	/**
	 * Returns an error string when the file length is below one, which File.length also reports
	 * for a missing file. If connect fails, the result stays "", which resultCode turns into -1.
	 */
	public String scanFile(String fileName) {
		selectedFile = fileName;
		int retValue = 0;
		long fileLen = 0;
		String serverResponse = "";
		try {
			File file = new File(fileName);
			fileLen = file.length();
			if (fileLen < 1) {
				retValue = -1;
				serverResponse = "Error:scanfiletext:fileio:too_small:(" + fileLen + "):" + "\"" + fileName + "\"";
			} else {
				if (fileLen > 1) {
					if (fileLen > Long.MAX_VALUE) {
						retValue = -1;
						serverResponse = "Error:scanfiletext:fileio:too_large:(" + fileLen + "):" + "\"" + fileName
								+ "\"";
					}
				}
			}
		} catch (Exception e) {
			retValue = -1;
			serverResponse = "Error:scanfiletext:fileio:" + "\"" + fileName + "\"" + ":" + e;
		}
		if (retValue < 0) {
			System.err.println(serverResponse);
			return serverResponse;
		}
		retValue = connect(serverAddress, serverPort);
		ICAPResponse icapResponse = new ICAPResponse();
		if (retValue == 0) {

			// The request header comes first in the encapsulated data, so its offset is zero.
			final int req_header = 0;
			final String requestHeader = "GET http://" + clientIP + "/" + dateFormat.format(new Date()) + "/"
					+ fileName.substring(fileName.lastIndexOf(System.getProperty("file.separator")) + 1).replace(" ", "%20")
					+ " HTTP/1.1\r\n" + "Host: " + clientIP + "\r\n\r\n";
			final String responseHeader = "HTTP/1.1 200 OK\r\n" + "Transfer-Encoding: chunked\r\n\r\n";
			// Offsets count the bytes that send writes. For example, a 100-byte request header gives
			// res-hdr=100 and res-body=147.
			final int res_header = requestHeader.getBytes().length;
			final int res_body = res_header + responseHeader.getBytes().length;

			String profile = "";
			if (!"".equals(profileName))
				profile = "?profile=" + profileName;

			// The Encapsulated offsets hold only if the three following sends go out in this
			// order.
			final String icapRequest = "RESPMOD icap://" + serverAddress + ":" + serverPort + "/" + serviceName + profile
					+ " ICAP/1.0\r\n" + "Allow: 204\r\n" + "Connection: close\r\n" + "Encapsulated: " + "req-hdr="
					+ req_header + " res-hdr=" + res_header + " res-body=" + res_body + "\r\n" + "Host: " + serverAddress
					+ "\r\n" + "User-Agent: JavaICAPClient\r\n" + "X-Client-IP: " + clientIP + "\r\n\r\n";

			retValue = send(icapRequest);
			if (retValue != -1) {
				retValue = send(requestHeader);
				if (retValue != -1) {
					retValue = send(responseHeader);
					if (retValue != -1) {
						try {
							int i = 0;
							final byte[] chunk = new byte[4096];
							FileInputStream fis = null;
							try {
								File inputfile = new File(selectedFile);
								fis = new FileInputStream(inputfile);
							} catch (Exception e) {
								System.err.println("Error:cantcreateinputstream:" + e);
								retValue = -1;
							}
							// send the file body using chunked transfer encoding
							while (i != -1) {
								// Each read is framed as a hex length line, the data, then CRLF;
								// for example, 4096 bytes are sent as "1000\r\n", the data and
								// "\r\n".
								i = fis.read(chunk, 0, chunk.length);
								if (i == -1)
									continue;
								retValue = send(Long.toHexString(i) + "\r\n");
								output.write(chunk, 0, i);
								retValue = send("\r\n");
							}
							fis.close();
							// The zero-length chunk ends the body, and the flush pushes it out
							// before the reply is read.
							retValue = send("0\r\n\r\n");
							output.flush();
							serverResponse = icapResponse.request(receive());
						} catch (Exception e) {
							System.err.println("Error:filesend:" + e);
							retValue = -1;
						}
					}
				}
			}
			// Runs whenever connect succeeded, whatever the later steps returned.
			disconnect();
		}
		return serverResponse;
	}

	/**
	 * Writes the string in the platform default charset and flushes at once; returns 0, or -1 on
	 * failure.
	 */
	private int send(String str) {
		int retValue = 0;
		try {
			output.write(str.getBytes());
			output.flush();
		} catch (Exception e) {
			System.err.println("Error:send(" + str + "):" + e);
			retValue = -1;
		}
		return retValue;
	}

	public void setParams(String serverAddress, int serverPort, String serviceName, String profileName,
			String clientIP) {
		this.serverAddress = serverAddress;
		this.serverPort = serverPort;
		this.serviceName = serviceName;
		this.profileName = profileName;
		this.clientIP = clientIP;
	}
}
