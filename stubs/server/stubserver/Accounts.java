package stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in server's hospitals, staff and app version (seed kinds "version", "hospital",
 * "staff") and the pages that answer from them.
 */
public final class Accounts {

	public static final class Hospital {
		public final int num;
		public final String name;

		Hospital(int num, String name) {
			this.num = num;
			this.name = name;
		}
	}

	public final List<Hospital> hospitals = new ArrayList<Hospital>();
	public String version;

	Accounts(Server server) {
		version = server.seed("version").get(0)[1];
		for (String[] row : server.seed("hospital"))
			hospitals.add(new Hospital(Integer.parseInt(row[1]), row[2]));

		server.page("hos_list.asp", r -> {
			StringBuilder xml = new StringBuilder("<org_list>");
			for (Hospital h : hospitals)
				xml.append("<org><org_Num>").append(h.num).append("</org_Num><org_name>").append(h.name).append("</org_name></org>");
			return xml.append("</org_list>").toString();
		});
		server.page("ver_chk.asp", r -> version);
	}
}
