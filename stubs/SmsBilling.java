// Stand-in for the SMS billing service, which can't be had here: it sends nothing and
// answers unpaid. Only a test's own call to setPaid makes it answer paid.
final class SmsBilling {

    private static boolean paid;

    private SmsBilling() {
    }

    static void setPaid(boolean answer) {
        paid = answer;
    }

    // sends the purchase of one step of the product; true once it is paid
    static boolean send(String product) {
        return paid;
    }
}
