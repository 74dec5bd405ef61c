/*
 * Holds one player's money amount and an optional four-digit PIN, keyed by the player's UUID, and
 * writes them to and reads them from a CompoundTag under fixed keys. add and remove either test a
 * change without applying it or apply it. compareTo orders instances by amount alone.
 */
package garvorix.module.economy;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;

import org.jetbrains.annotations.NotNull;

public class VirtualBalance implements INBTSerializable<CompoundTag>, Comparable<VirtualBalance>
{

    public static final int PIN_MAX_LENGTH = 4;
    public static final String PIN_REGEX = "[0-9]{4}";
    /**
     * An empty PIN means no PIN is set; hasPin and resetPin both rely on this.
     */
    private static final String DEFAULT_PIN = "";

    private UUID player;
    private String pin;
    private double balance;

    private static final String KEY_PLAYER = "Player";
    private static final String KEY_BALANCE = "Balance";
    private static final String KEY_PIN = "PIN";

    public VirtualBalance(UUID player)
    {
        this(player, 0.0D);
    }

    public VirtualBalance(UUID player, double balance)
    {
        this.player = player;
        this.balance = balance;
        this.pin = DEFAULT_PIN;
    }

    public VirtualBalance(CompoundTag tag)
    {
        this.deserializeNBT(tag);
    }

    public static String getString(double balance)
    {
        // The sign goes before the dollar sign and the digits use the absolute value. So -3.5
        // gives "-$3.50", while 12.0 gives "$12" because ".00" is stripped. Locale.ROOT keeps the
        // decimal separator a dot.
        return String.format(Locale.ROOT, (balance < 0 ? "-" : "") + "$%.2f", Math.abs(balance)).replace(".00", "");
    }

    public boolean add(double value, boolean simulate)
    {
        // A simulated add only checks that the result stays at or below Integer.MAX_VALUE; for
        // example, a balance of 10 plus 5 passes. The applied path below does not check that
        // limit.
        if (simulate)
            return !(this.balance + value > Integer.MAX_VALUE);
        setBalance(this.balance + value);
        // Returns false for a zero value even though setBalance still ran. DBEconomyData uses this
        // result to decide whether to call m_77762_.
        return value != 0;
    }

    public boolean remove(double value, boolean simulate)
    {
        // A simulated remove passes only if the balance would stay at or above zero, so 5 minus 5
        // passes and 5 minus 6 fails. The applied path does not check this, so a caller that needs
        // the limit must simulate first.
        if (simulate)
            return !(this.balance - value < 0.0D);
        setBalance(this.balance - value);
        return value != 0;
    }

    @Override
    public int compareTo(@NotNull VirtualBalance o)
    {
        // Compares amounts only, so two different players with equal balances compare as 0, and an
        // ascending sort puts the lowest balance first.
        return Double.compare(balance, o.balance);
    }

    public UUID getPlayer()
    {
        return player;
    }

    public double getBalance()
    {
        return balance;
    }

    public void setBalance(double balance)
    {
        this.balance = balance;
    }

    public boolean hasPin()
    {
        return !this.pin.isEmpty();
    }

    public String getPin()
    {
        return pin;
    }

    public void resetPin()
    {
        this.pin = DEFAULT_PIN;
    }

    public boolean setPin(String s)
    {
        // matches needs the whole string to be exactly four ASCII digits. For example, "0420" sets
        // the PIN, while "42" or "12345" leaves it unchanged and returns false.
        if (s.matches(PIN_REGEX))
        {
            pin = s;
            return true;
        }
        return false;
    }

    @Override
    public CompoundTag serializeNBT()
    {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_(KEY_PLAYER, player);
        tag.m_128347_(KEY_BALANCE, balance);
        tag.m_128359_(KEY_PIN, pin);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag)
    {
        player = tag.m_128342_(KEY_PLAYER);
        balance = tag.m_128459_(KEY_BALANCE);
        pin = tag.m_128461_(KEY_PIN);
    }
}
