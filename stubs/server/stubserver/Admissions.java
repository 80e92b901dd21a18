package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The stand-in server's admission reports and MAGIC paths, and the admission pages. */
public final class Admissions {

	/** The keys admission_list.asp gives every report; the detailed form's keys follow. */
	private static final String[] SIMPLE_KEYS = { "sid", "abcd2", "name_kr", "sex", "age", "firstAtime", "nihss",
			"sub_stroke", "magic_result_id", "er_ones_staff", "memo", "regdate", "magic_bypass", "AcuteThrom_IV",
			"AcuteThrom_IA", "AcuteThrom_UK", "AcuteThrom_done", "transper_in", "AcuteThrom_rTPA", "AcuteThrom_UK2",
			"AcuteThrom_ABC", "AcuteStime" };
	private static final String[] DETAIL_KEYS = { "mosaic", "onset_chk", "onset_C", "lastNtime", "arrival", "mrs",
			"heightv", "weightv", "Pr", "HT", "DM", "Hy", "sm", "Af", "Chd", "incourse", "er_ones_doctor",
			"NR_expertise_time" };

	/**
	 * Stored admission reports, oldest first: each the fields admission_post.asp was given, under
	 * the names the app posts them, plus "sid" and "regdate".
	 */
	public final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
	/** Stored MAGIC paths, oldest first: the fields MAGICData_post.asp was given, plus "data_id". */
	public final List<Map<String, String>> magicPaths = new ArrayList<Map<String, String>>();
	/** What adm_push.php was given (email, org, name), oldest first. */
	public final List<Map<String, String>> pushes = new ArrayList<Map<String, String>>();

	Admissions(Server server) {
		server.page("MAGICData_post.asp", r -> {
			if (server.accounts.find(r.p("Reg_id")) == null)
				return "N";
			Map<String, String> path = new LinkedHashMap<String, String>(r.params);
			String id = String.valueOf(magicPaths.size() + 1);
			path.put("data_id", id);
			magicPaths.add(path);
			return id + "||" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		});
		server.page("MAGIC_result.asp", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> path : magicPaths) {
				if (!path.get("data_id").equals(r.p("data_id")))
					continue;
				for (int i = 1; i <= 8; i++)
					if (path.get("step" + i) != null && !path.get("step" + i).isEmpty())
						rows.add(row(path.get("step" + i), path.get("select" + i)));
				rows.add(row("result", path.get("result")));
			}
			return Server.list("magic_result", rows);
		});
		server.page("admission_post.asp", r -> {
			Accounts.Staff poster = server.accounts.find(r.p("reg_id"));
			if (r.p("name_kr").isEmpty() || poster == null || !String.valueOf(poster.org).equals(r.p("org")))
				return "N";
			Date now = new Date();
			Map<String, String> report = new LinkedHashMap<String, String>(r.params);
			String sid = String.valueOf(reports.size() + 1);
			report.put("sid", sid);
			report.put("regdate", new SimpleDateFormat("yyyy-MM-dd ", Locale.ROOT).format(now)
					+ new SimpleDateFormat("a h:mm:ss", Locale.KOREAN).format(now));
			reports.add(report);
			return sid + "||" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now);
		});
		server.page("adm_push.php", r -> {
			Map<String, String> push = new LinkedHashMap<String, String>();
			push.put("email", r.p("email"));
			push.put("org", r.p("org"));
			push.put("name", r.p("name"));
			pushes.add(push);
			return "Y";
		});
		server.page("admission_list.asp", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (int i = reports.size() - 1; i >= 0; i--) {
				Map<String, String> report = reports.get(i);
				if (!report.get("org").equals(r.p("org")))
					continue;
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (String key : SIMPLE_KEYS)
					row.put(key, value(report, key));
				if ("A".equals(report.get("admission_gubun")))
					for (String key : DETAIL_KEYS)
						row.put(key, value(report, key));
				rows.add(row);
			}
			return Server.list("admission_list", rows);
		});
	}

	/** A report's value for a list key: the post's gender is the list's sex, onset_c its onset_C. */
	private static String value(Map<String, String> report, String key) {
		String name = key.equals("sex") ? "gender" : key.equals("onset_C") ? "onset_c" : key;
		String value = report.get(name);
		return value == null ? "" : value;
	}

	private static Map<String, String> row(String step, String sel) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("step", step);
		row.put("sel", sel == null ? "" : sel);
		return row;
	}
}
