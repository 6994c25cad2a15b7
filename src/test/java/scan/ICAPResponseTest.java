/*
 * Feeds hand-built header blocks straight to ICAPResponse.request() and pins each verdict both as
 * exact text and as the code resultCode() derives from it, so a change on either side shows up
 * here.
 */
package scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The verdict rules of ICAPResponse, read as ICAPClient.resultCode() reads them, on header blocks
 * shaped like the ICAP server's replies. No server is needed.
 */
class ICAPResponseTest {

	/**
	 * Headers common to every reply; none of them affects the verdict.
	 */
	private static final String HEAD = "Server: C-ICAP/0.5.10\nConnection: close\nISTag: \"CI0001-9OPRPm4oRCAVcJKwg9DiggAA\"\n";
	private static final String INFECTION = "X-Infection-Found: Type=0; Resolution=2; Threat=Eicar-Test-Signature.UNOFFICIAL;\n";

	private final ICAPClient client = new ICAPClient();

	private void assertVerdict(String headers, String verdict, int code) {
		String result = new ICAPResponse().request(headers);
		assertEquals(verdict, result);
		assertEquals(code, client.resultCode(result));
	}

	@Test
	void statusWithoutInfectionGivesCleanBlockedOrError() {
		assertVerdict("ICAP/1.0 204 Unmodified\n" + HEAD, "Clean:204:Unmodified", 0);
		assertVerdict("ICAP/1.0 200 OK\n" + HEAD + "Encapsulated: res-hdr=0, res-body=161\n", "Blocked:200:OK", 200);
		assertVerdict("ICAP/1.0 404 Service not found\n" + HEAD, "Error:404:Service not found", -1);
	}

	@Test
	void infectionHeadersAreCountedAndTheirThreatsNamed() {
		// The continuation lines start with a tab, not X-Infection-Found:, so this block adds no
		// count and the threat is named once.
		String violations = "X-Violations-Found: 1\n\t-\n\tEicar-Test-Signature.UNOFFICIAL\n\t0\n\t0\n";
		assertVerdict("ICAP/1.0 200 OK\n" + HEAD + INFECTION + violations + "Encapsulated: res-hdr=0, res-body=161\n",
				"Infected:1:Eicar-Test-Signature.UNOFFICIAL", 1);
		assertVerdict("ICAP/1.0 200 OK\n" + HEAD + INFECTION + "X-Infection-Found: Type=0; Resolution=2; Threat=Other.Virus;\n",
				"Infected:2:Eicar-Test-Signature.UNOFFICIAL,Other.Virus", 2);
	}

	@Test
	void emptyErrorOrNonIcapRepliesGiveMinusOne() {
		// Only the code is checked here, leaving the wording of the empty-reply error free.
		assertEquals(-1, client.resultCode(new ICAPResponse().request("")));
		assertVerdict("Error:receive():java.net.SocketTimeoutException: Read timed out",
				"Error:receive():java.net.SocketTimeoutException: Read timed out", -1);
		assertVerdict("HTTP/1.1 200 OK\n" + HEAD, "Undefined:HTTP/1.1 200 OK", -1);
	}

	@Test
	void resultCodeReadsTheCountLeniently() {
		// A count that is not a number is expected to read as 1, and a verdict with no count at
		// all as 0.
		assertEquals(1, client.resultCode("Infected:many:x"));
		assertEquals(0, client.resultCode("Infected"));
	}
}
