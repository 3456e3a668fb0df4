package backend;

/** Customers, their contacts and follow-up history (part of the backend replacement). */
class Customers {

	static void register(Backend backend) {
	}
}
