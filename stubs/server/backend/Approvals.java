package backend;

/** Leave requests, expense claims and their approval (part of the backend replacement). */
class Approvals {

	static void register(Backend backend) {
	}
}
