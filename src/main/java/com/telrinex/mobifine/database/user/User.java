package com.telrinex.mobifine.database.user;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.telrinex.mobifine.R;
import com.telrinex.mobifine.subscribe.Forfait;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;

/**
 * Persisted by ORMLite in the mobifine_users table; Serializable so a user can also travel in a
 * Bundle or Intent.
 */
@DatabaseTable(tableName = "mobifine_users")
public class User implements Serializable {

    private static final long serialVersionUID = -6003805953216834507L;

    @DatabaseField
    private String nickName;

    @DatabaseField
    private String phoneNumber;

    @DatabaseField
    private String imsi;

    @DatabaseField
    private boolean subscribed;

    /**
     * Primary key of the table, so two users saved with the same id map to one row.
     */
    @DatabaseField(id = true)
    private int id;

    @DatabaseField
    private int remainingSubsDays;

    /**
     * Holds comma-separated "value:price" pairs, for example "7:1.5,30:5", read by
     * getForfaitsList.
     */
    @DatabaseField
    private String smsSubsPrice;

    @DatabaseField
    private int displayWidth;

    @DatabaseField
    private int displayHeight;

    /**
     * @return the displayWidth
     */
    public int getDisplayWidth() {
        return this.displayWidth;
    }

    /**
     * @param displayWidth
     *            the displayWidth to set
     */
    public void setDisplayWidth(final int displayWidth) {
        this.displayWidth = displayWidth;
    }

    /**
     * @return the displayHeight
     */
    public int getDisplayHeight() {
        return this.displayHeight;
    }

    /**
     * @param displayHeight
     *            the displayHeight to set
     */
    public void setDisplayHeight(final int displayHeight) {
        this.displayHeight = displayHeight;
    }

    /**
     * @return the subscribed
     */
    public boolean isSubscribed() {
        return this.subscribed;
    }

    /**
     * @param subscribed
     *            the subscribed to set
     */
    public void setSubscribed(final boolean subscribed) {
        this.subscribed = subscribed;
    }

    /**
     * @param phoneNumber
     *            the phoneNumber to set
     */
    public void setPhoneNumber(final String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * @return the phoneNumber
     */
    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    /**
     * @return the id
     */
    public int getId() {
        return this.id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(final int id) {
        this.id = id;
    }

    /**
     * @return the remainingSubsDays
     */
    public int getRemainingSubsDays() {
        return this.remainingSubsDays;
    }

    /**
     * @param remainingSubsDays
     *            the remainingSubsDays to set
     */
    public void setRemainingSubsDays(final int remainingSubsDays) {
        this.remainingSubsDays = remainingSubsDays;
    }

    /**
     * @return the smsSubsPrice
     */
    public String getSmsSubsPrice() {
        return this.smsSubsPrice;
    }

    /**
     * @param smsSubsPrice
     *            the smsSubsPrice to set
     */
    public void setSmsSubsPrice(final String smsSubsPrice) {
        this.smsSubsPrice = smsSubsPrice;
    }

    /**
     * Parses the "value:price" pairs of smsSubsPrice, separated by commas.
     */
    public List<Forfait> getForfaitsList(final Context context) {
        // Each pair becomes one Forfait, in the order it appears in smsSubsPrice.
        final List<Forfait> result = new LinkedList<Forfait>();
        // Throws NullPointerException when smsSubsPrice was never set.
        final String[] forfaits = this.smsSubsPrice.split(",");
        for (final String s : forfaits) {
            // A pair without ":" leaves forf with one element, so forf[1] throws
            // ArrayIndexOutOfBoundsException.
            final String[] forf = s.split(":");
            final String displayTxt = MessageFormat.format(context.getString(R.string.provisioning_display_forfait_type),
                    forf[0],
                    forf[1]);
            // The part before ":" must be an integer, otherwise NumberFormatException is thrown;
            // "30:5" gives value 30.
            final Integer value = Integer.parseInt(forf[0]);
            result.add(new Forfait(displayTxt, forf[0], forf[1], value));
        }
        return result;
    }

    /**
     * Positive days give the remaining-days text with the count filled in, negative days give the
     * provisioning text, and zero gives the expired text.
     */
    public String getSubscriptionMessage(final Context context) {
        return this.remainingSubsDays > 0 ? MessageFormat.format(context.getString(R.string.provisioning_subscription_remaining_days_message),
                this.remainingSubsDays)
                : this.remainingSubsDays < 0 ? context.getText(R.string.provisioning_subsciption_provision_message).toString()
                        : context.getText(R.string.provisioning_subsciption_expired_message).toString();
    }

    /**
     * @param nickName
     *            the nickName to set
     */
    public void setNickName(final String nickName) {
        this.nickName = nickName;
    }

    /**
     * @return the nickName
     */
    public String getNickName() {
        return this.nickName;
    }

    /**
     * @param imsi
     *            the imsi to set
     */
    public void setImsi(final String imsi) {
        this.imsi = imsi;
    }

    /**
     * @return the imsi
     */
    public String getImsi() {
        return this.imsi;
    }

}
