package standin.school;

import com.obnolio.microschool.protocol.DenominationProtocol;
import com.obnolio.microschool.protocol.RechargeProtocol;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in school server, the account recharge commands of the socket side (tests and the start
 * command only): the phone-card denominations (12547) and a recharge by card (12549, channel 2: a
 * prepaid card's serial and password; channel 3: a phone card of a denomination). Nothing is paid
 * here: a card is refused unless a test's own call added it. A card works once. In memory.
 */
public class RechargeCommands {

    public static class Denomination {
        final int id;
        final int price;
        final int days;
        final String name;
        /** the carriers whose cards it takes, as the app's flags (1, 2, 4) */
        final byte providers;

        public Denomination(int id, int price, int days, String name, byte providers) {
            this.id = id;
            this.price = price;
            this.days = days;
            this.name = name;
            this.providers = providers;
        }
    }

    /** card serial -> password and days it adds; only tests add cards */
    final Map<String, String[]> cards = new ConcurrentHashMap<>();
    /** the phone-card denominations offered */
    public final List<Denomination> denominations = new ArrayList<>();
    /** user id -> paid until */
    final Map<Long, Date> expiry = new ConcurrentHashMap<>();

    /** A test's own call: a card that recharges days. */
    public void addCard(String serial, String password, int days) {
        cards.put(serial, new String[]{password, String.valueOf(days)});
    }

    byte[] denominations(byte[] data) {
        DenominationProtocol p = SchoolSocketServer.unpack(DenominationProtocol::new, data);
        int n = denominations.size();
        p.ids = new int[n];
        p.prices = new int[n];
        p.durations = new int[n];
        p.units = new byte[n];
        p.providers = new byte[n];
        p.expiretimes = new Date[n];
        p.schoolid = new int[n];
        p.name = new String[n];
        for (int i = 0; i < n; i++) {
            Denomination d = denominations.get(i);
            p.ids[i] = d.id;
            p.prices[i] = d.price;
            p.durations[i] = d.days;
            p.units[i] = 5; // days
            p.providers[i] = d.providers;
            p.expiretimes[i] = new Date(System.currentTimeMillis() + d.days * 86400000L);
            p.name[i] = d.name;
        }
        return SchoolSocketServer.reply(p, 12548);
    }

    byte[] recharge(SchoolStore.User user, byte[] data) {
        RechargeProtocol p = SchoolSocketServer.unpack(RechargeProtocol::new, data);
        String[] card = p.serial == null ? null : cards.get(p.serial);
        boolean paid = user != null && card != null && card[0].equals(p.passwd);
        if (paid) {
            cards.remove(p.serial);
            Date from = expiry.getOrDefault(user.userId, new Date());
            p.expireTime = new Date(Math.max(from.getTime(), System.currentTimeMillis())
                    + Integer.parseInt(card[1]) * 86400000L);
            expiry.put(user.userId, p.expireTime);
            p.code = 200;
        } else {
            p.expireTime = null;
            p.code = 402;
            p.desc = "card refused: unpaid";
            p.errorCode = 1;
            p.errorInfo = p.desc;
        }
        return SchoolSocketServer.reply(p, 12550);
    }
}
