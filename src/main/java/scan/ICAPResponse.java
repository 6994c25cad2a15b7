/*
 * Maps one block of ICAP reply headers to a colon-separated verdict; no state is kept, so one
 * instance can read any number of replies.
 */
package scan;

/**
 * Turns the ICAP reply headers that ICAPClient.receive() collects into the verdict that
 * ICAPClient.resultCode() reads, e.g. "Clean:204:Unmodified" or "Infected:1:Eicar-Test-Signature".
 */
public class ICAPResponse {

	public ICAPResponse() {
	}

	/**
	 * Reads the status line and the X-Infection-Found headers: each such header counts one threat,
	 * named by its Threat= value. Without one, 204 is clean, 200 (the file replaced) is blocked and
	 * any other status is an error. Error texts from receive() are returned as they are.
	 */
	public String request(String headers) {
		// Checked before the split, which would turn an empty string into one empty line and an
		// Undefined verdict.
		if ("".equals(headers)) {
			return "Error:request():empty reply";
		}
		if (headers.startsWith("Error")) {
			return headers;
		}
		final String[] lines = headers.split("\n");
		// The limit of 3 keeps a reason phrase with spaces whole: "ICAP/1.0 404 Service not found"
		// gives 404 and "Service not found".
		final String[] status = lines[0].trim().split(" ", 3);
		if (status.length < 2 || !"ICAP/1.0".equals(status[0]) || !status[1].matches("\\d{3}")) {
			return "Undefined:" + lines[0];
		}
		final String reason = status.length > 2 ? status[2] : "";
		int infections = 0;
		String threats = "";
		for (String line : lines) {
			if (line.startsWith("X-Infection-Found:")) {
				infections++;
				int start = line.indexOf("Threat=");
				if (start != -1) {
					int end = line.indexOf(";", start);
					// The 7 skips "Threat="; the name runs to the next semicolon or to the line
					// end, so "Threat=Other.Virus;" yields Other.Virus.
					threats = threats + (threats.isEmpty() ? "" : ",")
							+ line.substring(start + 7, end == -1 ? line.length() : end).trim();
				}
			}
		}
		if (infections > 0) {
			return "Infected:" + infections + ":" + threats;
		}
		if ("204".equals(status[1])) {
			return "Clean:204:" + reason;
		}
		if ("200".equals(status[1])) {
			return "Blocked:200:" + reason;
		}
		return "Error:" + status[1] + ":" + reason;
	}
}
