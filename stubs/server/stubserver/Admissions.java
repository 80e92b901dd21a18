package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The stand-in server's admission reports and MAGIC paths, and the admission pages. */
public final class Admissions {

	/**
	 * Stored admission reports, oldest first: each the fields admission_post.asp was given, under
	 * the names the app posts them, plus "sid" and "regdate".
	 */
	public final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();

	Admissions(Server server) {
	}
}
