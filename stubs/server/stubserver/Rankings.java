package stubserver;

/** The ranking and performance pages, computed from the admission reports the server holds. */
public final class Rankings {

	Rankings(Server server) {
	}
}
