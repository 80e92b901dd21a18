package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's hospitals, staff, notices and app version (seed kinds "version",
 * "hospital", "staff", "notice") and the account and notice pages that answer from them.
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

	public static final class Staff {
		public final String id;
		public String md5;
		public final int org;
		public final String code;
		public final String admission;
		public final String endChk;
		public final String name;

		Staff(String[] row) {
			id = row[1];
			md5 = row[2];
			org = Integer.parseInt(row[3]);
			code = row[4];
			admission = row[5];
			endChk = row[6];
			name = row[7];
		}

		/** The position text of d_gubun_code. */
		public String position() {
			return code.equals("1") ? "전공의" : code.equals("2") ? "전문의" : "간호사/코디네이터";
		}
	}

	public final List<Hospital> hospitals = new ArrayList<Hospital>();
	public final List<Staff> staff = new ArrayList<Staff>();
	/** Notices, oldest first: sid, org ("0" for every hospital), subject, content, signdate. */
	public final List<Map<String, String>> notices = new ArrayList<Map<String, String>>();
	/** Push tokens that addpush.asp recorded, by user ID. */
	public final Map<String, String> tokens = new LinkedHashMap<String, String>();
	public String version;

	Accounts(Server server) {
		version = server.seed("version").get(0)[1];
		for (String[] row : server.seed("hospital"))
			hospitals.add(new Hospital(Integer.parseInt(row[1]), row[2]));
		for (String[] row : server.seed("staff"))
			staff.add(new Staff(row));
		for (String[] row : server.seed("notice"))
			addNotice(row[1], row[2], row[4], row[5], row[3]);

		server.page("hos_list.asp", r -> {
			StringBuilder xml = new StringBuilder("<org_list>");
			for (Hospital h : hospitals)
				xml.append("<org><org_Num>").append(h.num).append("</org_Num><org_name>").append(h.name).append("</org_name></org>");
			return xml.append("</org_list>").toString();
		});
		server.page("ver_chk.asp", r -> version);
		server.page("login_ok.asp", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			Staff s = find(r.p("id"));
			if (s != null && s.md5.equalsIgnoreCase(r.p("pw"))) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("name_kr", s.name);
				row.put("d_gubun_code", s.code);
				row.put("org_Num", String.valueOf(s.org));
				row.put("admission_gubun", s.admission);
				rows.add(row);
			}
			return Server.list("login", rows);
		});
		server.page("hos_user.asp", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Staff s : staff) {
				if (!String.valueOf(s.org).equals(r.p("org")))
					continue;
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("name", s.name);
				row.put("d_gubun", s.position());
				row.put("d_gubun_code", s.code);
				row.put("email", s.id);
				row.put("end_chk", s.endChk);
				rows.add(row);
			}
			return Server.list("doctor_list", rows);
		});
		server.page("pw_change.asp", r -> {
			Staff s = find(r.p("id"));
			if (s == null || !String.valueOf(s.org).equals(r.p("org")) || r.p("pw").isEmpty())
				return "N";
			s.md5 = r.p("pw");
			return "Y";
		});
		server.page("id_check.asp", r -> {
			Staff s = find(r.p("email"));
			boolean registered = s != null && s.name.equals(r.p("name")) && String.valueOf(s.org).equals(r.p("org"));
			String mess = registered ? "님은\n프로그램 사용등록이 되어 있습니다.\n로그인 후 사용하세요."
					: "님은\n프로그램 사용등록이 되어 있지 않습니다.\n관리자에게 문의하세요.";
			return "<id_check><name_kr>" + r.p("name") + "</name_kr><mess>" + mess + "</mess><reg_check>"
					+ (registered ? "Y" : "N") + "</reg_check></id_check>";
		});
		server.page("addpush.asp", r -> {
			tokens.put(r.p("id"), r.p("token"));
			return "Y";
		});
		server.page("notice_list.php", r -> {
			StringBuilder json = new StringBuilder("{");
			int key = 0;
			for (Map<String, String> n : notices) {
				if (!r.p("org").isEmpty() && !n.get("org").equals("0") && !n.get("org").equals(r.p("org")))
					continue;
				Map<String, String> row = new LinkedHashMap<String, String>(n);
				row.remove("org");
				json.append(key == 0 ? "" : ",").append(Server.q(String.valueOf(key++))).append(':').append(Server.obj(row));
			}
			return json.append('}').toString();
		});
	}

	/** The staff member with that login ID, or null. */
	public Staff find(String id) {
		for (Staff s : staff)
			if (s.id.equals(id))
				return s;
		return null;
	}

	/** Adds a notice for one hospital ("0": every hospital), signed at epochSeconds. */
	public void addNotice(String sid, String org, String subject, String content, String epochSeconds) {
		Map<String, String> n = new LinkedHashMap<String, String>();
		n.put("sid", sid);
		n.put("org", org);
		n.put("subject", subject);
		n.put("content", content);
		n.put("signdate", epochSeconds);
		notices.add(n);
	}
}
