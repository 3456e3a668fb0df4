package backend;

/** Tasks and the to-do lists (part of the backend replacement). */
class Tasks {

	static void register(Backend backend) {
	}
}
