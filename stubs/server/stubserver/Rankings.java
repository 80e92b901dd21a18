package stubserver;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The ranking and performance pages, computed from the admission reports the server holds. A
 * report with AcuteThrom_IV (or _IA) = Y and an AcuteStime counts for iv (ia) with the minutes
 * from its arrival (detailed "arrival", simple "firstAtime") to AcuteStime; nr counts every report
 * with an NR_expertise_time, from its arrival to that time. A report belongs to the day of its
 * arrival.
 */
public final class Rankings {

	private static final DateTimeFormatter POSTED = DateTimeFormatter.ofPattern("yyyy.MM.dd.HH.mm");

	/** One group of reports (a resident/specialist pair, a person or a hospital) and its average delay. */
	static final class Row {
		final String name1;
		final String name2;
		final String hospital;
		long sum;
		int count;

		Row(String name1, String name2, String hospital) {
			this.name1 = name1;
			this.name2 = name2;
			this.hospital = hospital;
		}

		long average() {
			return Math.round((double) sum / count);
		}
	}

	private final Server server;

	Rankings(Server server) {
		this.server = server;
		server.page("ranking_list.asp", r -> ranking(r.p("tab"), r.p("time_gubun").toLowerCase()));
		server.page("performance_list.asp", r -> performance(r.p("time_gubun").toLowerCase(), r.p("kind")));
	}

	private String ranking(String tab, String kind) {
		LocalDate today = LocalDate.now();
		LocalDate quarter = today.withDayOfMonth(1).withMonth((today.getMonthValue() - 1) / 3 * 3 + 1);
		LocalDate month = today.withDayOfMonth(1);
		LocalDate week = today.with(DayOfWeek.MONDAY);
		StringBuilder xml = new StringBuilder("<Ranking>");
		xml.append("<quarter_date><quarter_sdate>").append(quarter).append("</quarter_sdate><quarter_edate>")
				.append(quarter.plusMonths(3).minusDays(1)).append("</quarter_edate></quarter_date>");
		xml.append("<month_date><month_sdate>").append(month).append("</month_sdate><month_edate>")
				.append(month.plusMonths(1).minusDays(1)).append("</month_edate></month_date>");
		xml.append("<week_date><week_sdate>").append(week).append("</week_sdate><week_edate>")
				.append(week.plusDays(6)).append("</week_edate></week_date>");
		xml.append("<w1_iv_ranking>").append(best(rows("iv", 0, week.minusDays(7), week.minusDays(1)), true))
				.append("</w1_iv_ranking>");
		xml.append("<w1_ia_ranking>").append(best(rows("ia", 0, week.minusDays(7), week.minusDays(1)), true))
				.append("</w1_ia_ranking>");
		xml.append(best(rows(kind, 0, week.minusDays(14), week.minusDays(8)), false).replace("<row>", "<last_week2_list>")
				.replace("</row>", "</last_week2_list>"));
		xml.append(best(rows(kind, 0, week.minusDays(7), week.minusDays(1)), false).replace("<row>", "<last_week1_list>")
				.replace("</row>", "</last_week1_list>"));
		LocalDate from = tab.equals("1") ? quarter : tab.equals("2") ? month : week;
		LocalDate to = tab.equals("1") ? quarter.plusMonths(3).minusDays(1) : tab.equals("2") ? month.plusMonths(1).minusDays(1) : week.plusDays(6);
		List<Row> rows = rows(kind, 0, from, to);
		xml.append("<Ranking_list>");
		for (int i = 0; i < rows.size(); i++) {
			Row row = rows.get(i);
			xml.append("<ranking").append(i + 1).append("><ranking_num>").append(i + 1).append("</ranking_num><name1>")
					.append(row.name1).append("</name1><name2>").append(row.name2).append("</name2><org_Num>")
					.append(row.hospital).append("</org_Num><delay_time>").append(row.average()).append("</delay_time></ranking")
					.append(i + 1).append('>');
		}
		return xml.append("</Ranking_list></Ranking>").toString();
	}

	/** The best pair of the rows as text, or as a <row> block; "" when there is none. */
	private static String best(List<Row> rows, boolean text) {
		if (rows.isEmpty())
			return "";
		Row row = rows.get(0);
		if (text)
			return row.name1 + "/" + row.name2 + " " + row.hospital + " " + row.average() + "분";
		return "<row><name1>" + row.name1 + "</name1><name2>" + row.name2 + "</name2><org_Num>" + row.hospital
				+ "</org_Num><delay_time>" + row.average() + "</delay_time></row>";
	}

	private String performance(String kind, String group) {
		LocalDate today = LocalDate.now();
		int by = Integer.parseInt(group);
		List<Row> rows = rows(kind, by, today.minusDays(6), today);
		long sum = 0;
		int count = 0;
		for (Row row : rows) {
			sum += row.sum;
			count += row.count;
		}
		StringBuilder xml = new StringBuilder("<performance><date><sdate>").append(today.minusDays(6))
				.append("</sdate><edate>").append(today).append("</edate></date><avg_time><d_gubun>")
				.append(by == 1 ? "전공의" : by == 2 ? "전문의" : "센터").append("</d_gubun><total_avg_time>")
				.append(count == 0 ? "" : String.valueOf(Math.round((double) sum / count)))
				.append("</total_avg_time></avg_time><performance_list>");
		for (int i = 0; i < rows.size(); i++) {
			Row row = rows.get(i);
			xml.append("<performance").append(i + 1).append("><avg_rnk>").append(i + 1).append("</avg_rnk>");
			if (by != 3)
				xml.append("<name_kr>").append(row.name1).append("</name_kr>");
			xml.append("<org_Num>").append(row.hospital).append("</org_Num><delay_time>").append(row.average())
					.append("</delay_time></performance").append(i + 1).append('>');
		}
		return xml.append("</performance_list></performance>").toString();
	}

	/**
	 * The reports of kind (iv, ia, nr) that arrived from..to (days, inclusive), grouped by the
	 * resident/specialist pair (by 0), the resident (1), the specialist (2) or the hospital (3),
	 * ordered by ascending average delay.
	 */
	private List<Row> rows(String kind, int by, LocalDate from, LocalDate to) {
		Map<String, Row> groups = new LinkedHashMap<String, Row>();
		for (Map<String, String> report : server.admissions.reports) {
			LocalDateTime start = time(report.get("A".equals(report.get("admission_gubun")) ? "arrival" : "firstAtime"));
			LocalDateTime end = time(report.get(kind.equals("nr") ? "NR_expertise_time" : "AcuteStime"));
			if (start == null || end == null || start.toLocalDate().isBefore(from) || start.toLocalDate().isAfter(to))
				continue;
			if (!kind.equals("nr") && !"Y".equals(report.get(kind.equals("iv") ? "AcuteThrom_IV" : "AcuteThrom_IA")))
				continue;
			String doctor = name(report.get("er_ones_doctor"));
			String staff = name(report.get("er_ones_staff"));
			String hospital = hospital(report.get("org"));
			String key = by == 0 ? doctor + "/" + staff : by == 1 ? doctor : by == 2 ? staff : "";
			if (key.isEmpty() && by != 3 || key.equals("/"))
				continue;
			key += "|" + hospital;
			Row row = groups.get(key);
			if (row == null)
				groups.put(key, row = new Row(by == 2 ? staff : doctor, staff, hospital));
			row.sum += Duration.between(start, end).toMinutes();
			row.count++;
		}
		List<Row> rows = new ArrayList<Row>(groups.values());
		rows.sort((a, b) -> Long.compare(a.average(), b.average()));
		return rows;
	}

	private static LocalDateTime time(String posted) {
		try {
			return LocalDateTime.parse(posted, POSTED);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The staff member's name for a posted ID (or name); "" for none. */
	private String name(String posted) {
		if (posted == null)
			return "";
		Accounts.Staff s = server.accounts.find(posted);
		return s == null ? posted : s.name;
	}

	private String hospital(String org) {
		for (Accounts.Hospital h : server.accounts.hospitals)
			if (String.valueOf(h.num).equals(org))
				return h.name;
		return "";
	}
}
