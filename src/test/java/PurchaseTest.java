/*
 * Plays out the free trial to reach the buy screen, then checks the buy flow both unpaid and paid:
 * which screens follow and what is kept in the record store. Payment is switched on by calling
 * SmsBilling.setPaid through the MIDlet's class loader.
 */
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PurchaseTest {

    /** Plays (starting again after each game over) until the trial's end brings the buy screen. */
    private static void playOutTheTrial() throws Exception {
        // Up to 90 s; after each game over the menu is left for a new game until the trial ends on
        // screen 100.
        long end = System.currentTimeMillis() + 90000;
        while (Emulator.state() != 100 && System.currentTimeMillis() < end) {
            if (Emulator.state() == 2) {
                Emulator.go(Emulator.FIRE, 15);
                Emulator.go(Emulator.FIRE, 14);
            }
            Thread.sleep(50);
        }
        Emulator.assertState(100);
    }

    private static int storedSteps() throws Exception {
        // Opened without creating, so this throws if the purchase was never stored.
        RecordStore store = RecordStore.openRecordStore("KDYG_1", false);
        try {
            // The first byte of record 1 holds the count of paid steps.
            return store.getRecord(1)[0];
        } finally {
            store.closeRecordStore();
        }
    }

    @Test
    public void trialEndBringsTheBuyScreenWhereUnpaidConfirmFailsWithRetryAndBack() throws Exception {
        Emulator.startToMenu();
        playOutTheTrial();
        // Unpaid, confirming fails to screen 102, which offers a retry back to the buy screen or a
        // return to the menu.
        Emulator.go(Emulator.LEFT_SOFT, 102);
        Emulator.go(Emulator.LEFT_SOFT, 100);
        Emulator.go(Emulator.FIRE, 102);
        Emulator.go(Emulator.RIGHT_SOFT, 2);
        // With the trial over, starting from the menu leads to the buy screen again.
        Emulator.go(Emulator.FIRE, 100);
        Emulator.go(Emulator.RIGHT_SOFT, 2);
        // null from listRecordStores means no record store exists at all.
        assertEquals("nothing stored", null, RecordStore.listRecordStores());
    }

    @Test
    public void paidConfirmStoresTheStepThenOpensCharacterSelectFromNowOn() throws Exception {
        Emulator.startToMenu();
        playOutTheTrial();
        // Static call marking the next payment as made.
        Emulator.call("SmsBilling", "setPaid", Boolean.TRUE);
        Emulator.go(Emulator.LEFT_SOFT, 101);
        assertEquals(1, storedSteps());
        Emulator.go(Emulator.LEFT_SOFT, 15);
        Emulator.go(Emulator.RIGHT_SOFT, 2);
        // Once paid, the menu's start opens character select instead of the buy screen.
        Emulator.go(Emulator.FIRE, 15);

        // A restart loads new classes, so saveBuy must be filled from the store, not from memory.
        Emulator.startToMenu();
        Object saveBuy = Emulator.get(Emulator.get("MainMidlet", "gameCanvas"), "saveBuy");
        assertEquals("read back at the next start", 1, Emulator.getInt(saveBuy, "current"));
    }
}
