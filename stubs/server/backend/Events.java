package backend;

/** The event feed: reports, notices, shares, sign-ins, attendance, replies (part of the backend replacement). */
class Events {

	static void register(Backend backend) {
	}
}
