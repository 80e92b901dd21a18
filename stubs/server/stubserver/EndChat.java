package stubserver;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** The stand-in server's END reports, chat rooms and messages, and their pages. */
public final class EndChat {

	/** A chat room: what chat_room_insert.asp and chat_room_update.asp were given. */
	public static final class Room {
		public final int rid;
		public final String patientName, millis, reportId;
		public String member, numberOfMember;
		/** The member IDs given, each trimmed, empty ones left out. */
		public final List<String> ids = new ArrayList<String>();

		Room(int rid, String patientName, String millis, String reportId) {
			this.rid = rid;
			this.patientName = patientName;
			this.millis = millis;
			this.reportId = reportId;
		}
	}

	/** A chat message and the IDs that have read it. */
	public static final class Chat {
		public final int cid, rid;
		public final String chat, name, millis, id;
		public final Set<String> readBy = new LinkedHashSet<String>();

		Chat(int cid, int rid, String chat, String name, String millis, String id) {
			this.cid = cid;
			this.rid = rid;
			this.chat = chat;
			this.name = name;
			this.millis = millis;
			this.id = id;
		}
	}

	/**
	 * Stored END reports, oldest first: sid, d_name, p_name, end_gubun, p_date, p_time, nihss,
	 * nihss_arr (null when none was posted), memo, signdate, org.
	 */
	public final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
	/** Chat rooms, oldest first (chat_room_list.asp answers newest first). */
	public final List<Room> rooms = new ArrayList<Room>();
	public final List<Chat> chats = new ArrayList<Chat>();
	/** What the push pages were given, oldest first: "page" and the parameters. */
	public final List<Map<String, String>> pushes = new ArrayList<Map<String, String>>();

	private int lastSid, lastRid, lastCid;

	EndChat(Server server) {
		server.page("end_post.asp", r -> {
			LocalDateTime now = LocalDateTime.now();
			reports.removeIf(e -> e.get("sid").equals(r.p("osid")));
			Map<String, String> e = new LinkedHashMap<String, String>();
			e.put("sid", String.valueOf(++lastSid));
			e.put("d_name", r.p("d_name"));
			e.put("p_name", r.p("p_name"));
			e.put("end_gubun", r.p("end_gubun"));
			e.put("p_date", r.p("p_date"));
			e.put("p_time", r.p("p_time"));
			e.put("nihss", r.p("nihss"));
			e.put("nihss_arr", r.p("nihss_arr").isEmpty() ? null : r.p("nihss_arr"));
			e.put("memo", r.p("memo"));
			e.put("signdate", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd ")) + (now.getHour() < 12 ? "오전 " : "오후 ")
					+ now.format(DateTimeFormatter.ofPattern("h:mm:ss", Locale.ROOT)));
			e.put("org", r.p("org"));
			reports.add(e);
			return lastSid + "||" + now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
		});
		server.page("end_list.asp", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> e : reports) {
				if (!e.get("org").equals(r.p("org")))
					continue;
				Map<String, String> row = new LinkedHashMap<String, String>(e);
				row.remove("org");
				rows.add(row);
			}
			return Server.list("end_list", rows);
		});
		server.page("chat_room_insert.asp", r -> {
			List<String> ids = split(r.p("id"));
			if (report(r.p("ReportID")) == null || ids.isEmpty())
				return "N";
			for (String id : ids)
				if (server.accounts.find(id) == null)
					return "N";
			Room room = new Room(++lastRid, r.p("PatientName"), r.p("Millis"), r.p("ReportID"));
			room.member = r.p("Member");
			room.numberOfMember = r.p("NumberOfMember");
			room.ids.addAll(ids);
			rooms.add(room);
			return String.valueOf(room.rid);
		});
		server.page("chat_room_list.asp", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (int i = rooms.size() - 1; i >= 0; i--) {
				Room room = rooms.get(i);
				if (!room.ids.contains(r.p("id")))
					continue;
				int unread = 0;
				Chat last = null;
				for (Chat c : chats) {
					if (c.rid != room.rid)
						continue;
					last = c;
					if (!c.readBy.contains(r.p("id")))
						unread++;
				}
				Map<String, String> e = report(room.reportId);
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("rid", String.valueOf(room.rid));
				row.put("PatientName", room.patientName);
				row.put("Member", room.member);
				row.put("Millis", room.millis);
				row.put("ReportID", room.reportId);
				row.put("NumberOfMember", room.numberOfMember);
				row.put("count", String.valueOf(unread));
				row.put("chat", last == null ? "" : last.chat);
				row.put("last_time", last == null ? "0" : last.millis);
				for (String key : new String[] { "sid", "org", "end_gubun", "p_date", "p_time", "nihss", "memo", "d_name" })
					row.put(key, e == null ? "" : e.get(key));
				rows.add(row);
			}
			return Server.list("chatroom_list", rows);
		});
		server.page("chat_room_update.asp", r -> {
			Room room = room(r.p("rid"));
			if (room == null)
				return "N";
			room.member = r.p("Member");
			room.numberOfMember = r.p("NumberOfMember");
			room.ids.clear();
			room.ids.addAll(split(r.p("ID")));
			return "Y";
		});
		server.page("chat_list_insert.asp", r -> {
			Room room = room(r.p("rid"));
			if (room == null)
				return "N";
			Chat c = new Chat(++lastCid, room.rid, r.p("Chat"), r.p("Name"), r.p("Millis"), r.p("id"));
			c.readBy.add(c.id);
			chats.add(c);
			return String.valueOf(c.cid);
		});
		server.page("chat_list.asp", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Chat c : chats) {
				if (!String.valueOf(c.rid).equals(r.p("rid")))
					continue;
				c.readBy.add(r.p("readid"));
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("cid", String.valueOf(c.cid));
				row.put("rid", String.valueOf(c.rid));
				row.put("Chat", c.chat);
				row.put("Name", c.name);
				row.put("Millis", c.millis);
				row.put("id", c.id);
				rows.add(row);
			}
			return Server.list("chat_list", rows);
		});
		for (String page : new String[] { "chat_push.php", "room_push.php" })
			server.page(page, r -> {
				Map<String, String> push = new LinkedHashMap<String, String>(r.params);
				push.put("page", page);
				pushes.add(push);
				return "";
			});
	}

	/** The stored END report with that sid, or null. */
	private Map<String, String> report(String sid) {
		for (Map<String, String> e : reports)
			if (e.get("sid").equals(sid))
				return e;
		return null;
	}

	/** The room with that rid, or null. */
	private Room room(String rid) {
		for (Room room : rooms)
			if (String.valueOf(room.rid).equals(rid))
				return room;
		return null;
	}

	/** IDs joined by "," or ", ", without the empty ones. */
	private static List<String> split(String ids) {
		List<String> out = new ArrayList<String>();
		for (String id : ids.split(","))
			if (!id.trim().isEmpty())
				out.add(id.trim());
		return out;
	}
}
