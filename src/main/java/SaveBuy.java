// purchase record: how many purchase steps are paid, kept in RecordStore storeName, record 1, byte 0
final class SaveBuy {

    String storeName;
    byte current;
    byte total;
    String[] texts;

    SaveBuy(String storeName, byte total, byte stateId, String[] texts) {
        this.storeName = storeName;
        this.total = total;
        this.texts = texts;
    }
}
