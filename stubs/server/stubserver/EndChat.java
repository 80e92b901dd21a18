package stubserver;

/** The stand-in server's END reports, chat rooms and messages, and their pages. */
public final class EndChat {

	EndChat(Server server) {
	}
}
