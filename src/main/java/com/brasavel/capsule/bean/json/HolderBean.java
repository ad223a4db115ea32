/*
 * Holds one holder record and moves it between three forms: a JSON object, a ContentValues row and
 * a JSON string kept in preferences. fromJson fills the fields from whatever keys are present, and
 * toJson writes them back. fromPrefs and saveToPrefs run those two against the same fixed
 * preference key, so a saved bean reloads through fromJson. getContentValues maps the same fields
 * onto column names equal to the F_ constants. Fields that no path sets stay at their Java
 * defaults, for example 0 for ids and null for strings.
 */
package com.brasavel.capsule.bean.json;

import android.content.ContentValues;
import android.content.Context;
import android.widget.ImageView;

import com.brasavel.capsule.bean.BaseBean;
import com.brasavel.capsule.utils.CommonUtils;
import com.brasavel.capsule.utils.PrefsWrapper;

import org.json.JSONObject;

public class HolderBean extends BaseBean {

    /**
     * Each F_ key that the methods below use serves as both a JSON key and a column name, so
     * renaming one changes the JSON saved in preferences and the column written, and older saved
     * JSON would no longer load that field.
     */
    public static final String F_ID = "_id";

    public static final String F_HOLDER_ID = "holderId";

    public static final String F_FREQUENCY = "frequency";

    public static final String F_HOLDER_NAME = "holderName";

    public static final String F_AVATAR = "avatar";

    public static final String F_MONITOR_ID = "monitorId";

    public static final String F_CHOOSE = "choose";

    public static final String F_SIM = "sim";

    public static final String F_ADMIN = "admin";

    public static final String F_IMEI = "imei";

    public static final String F_TYPE = "deviceType";

    public static final String F_SEX = "sex";

    public static final String F_RELATION = "relation";

    public static final String F_HEIGHT = "height";

    public static final String F_WEIGHT = "weight";

    public static final String F_ISMOVEREMIND = "isMoveRemind";

    public static final String F_GRADE = "grade";

    public static final String F_BIRTHAY = "birthday";

    /**
     * These three lowercase keys are what toJson writes; fromJson also accepts camelCase spellings
     * and prefers them when both are present.
     */
    public static final String F_STATICOPEN = "staticopen";

    public static final String F_STARTHOURS = "starthours";

    public static final String F_EDNHOURS = "endhours";

    public static final String F_CHANNEL_SMS = "channelSms";

    public static final String REFRESH_HOLDER = "refresh_holder";

    private long holderId;

    private String deviceType;

    private String sim;

    private int frequency;

    private String holderName;

    private String avatar;

    private long monitorId;

    private int select;

    /**
     * isAdmin and select (key choose) are read with getInt, which in Android's JSONObject also
     * accepts numeric strings such as "1".
     */
    private int isAdmin;

    /**
     * Only fromJson sets this, from the key isPlaySwitch; neither toJson nor getContentValues
     * writes it, so it is 0 after a preferences reload.
     */
    private int isPlayswitch;

    private String imei;

    /**
     * Starts at 0; nothing in this class reads or writes it apart from its accessors.
     */
    private int isHashead = 0;

    private String gender;

    private String relation;

    private String height;

    private String weight;

    private String grade;

    private String birthday;

    private String isMoveRemind;

    private String startHours;

    private String endHours;

    private String staticOpne;

    /**
     * Reached only through getAduiotype and setAduiotype; it is not part of the JSON, preference
     * or row forms.
     */
    private String audioTypes;

    private String channelSms;

    private static final long serialVersionUID = 5599126479062783752L;

    public String getChannelSms() {
        // An unset value maps to "0", so toJson and getContentValues write "0" for a bean whose
        // channelSms was never given.
        return channelSms == null ? "0" : channelSms;
    }

    public void setChannelSms(String channel_sms) {
        this.channelSms = channel_sms;
    }

    public String getAduiotype() {
        return audioTypes;
    }

    public void setAduiotype(String aduiotype) {
        this.audioTypes = aduiotype;
    }

    public String getStaticOpne() {
        return staticOpne;
    }

    public void setStaticOpne(String staticOpne) {
        this.staticOpne = staticOpne;
    }

    public String getStartHours() {
        return startHours;
    }

    public void setStartHours(String startHours) {
        this.startHours = startHours;
    }

    public String getEndHours() {
        return endHours;
    }

    public void setEndHours(String endHours) {
        this.endHours = endHours;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getSex() {
        return gender;
    }

    public void setSex(String string) {
        this.gender = string;
    }

    public int getIsPlayswitch() {
        return isPlayswitch;
    }

    public void setIsPlayswitch(int isPlayswitch) {
        this.isPlayswitch = isPlayswitch;
    }

    public String getDevicetype() {
        return deviceType;
    }

    public void setDevicetype(String devicetype) {
        this.deviceType = devicetype;
    }

    public int getIsHashead() {
        return isHashead;
    }

    public void setIsHashead(int isHashead) {
        this.isHashead = isHashead;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getIsMoveRemind() {
        return isMoveRemind;
    }

    public void setIsMoveRemind(String isMoveRemind) {
        this.isMoveRemind = isMoveRemind;
    }

    /**
     * Required fields are put even when null, which stores a null column value, while the optional
     * fields below are put only when set, so an update with this row leaves their stored columns
     * unchanged.
     */
    public ContentValues getContentValues() {

        ContentValues cv = new ContentValues();
        // Ids go in as decimal strings, so holderId 1024 becomes "1024"; frequency, choose and
        // admin go in as integers.
        cv.put("holderId", new StringBuilder(String.valueOf(getHolderId())).toString());
        cv.put("frequency", getFrequency());
        cv.put("holderName", getHolderName());
        cv.put("avatar", getAvatar());
        cv.put("monitorId", new StringBuilder(String.valueOf(getMonitorId())).toString());
        cv.put("choose", getSelect());
        cv.put("sim", getSim());
        cv.put("admin", getIsAdmin());
        cv.put(F_IMEI, getImei());
        cv.put(F_TYPE, getDevicetype());
        cv.put(F_SEX, getSex());
        if (getRelation() != null) {
            cv.put(F_RELATION, getRelation());
        }

        cv.put(F_HEIGHT, getHeight());
        cv.put(F_GRADE, getGrade());
        cv.put(F_WEIGHT, getWeight());

        if (getIsMoveRemind() != null) {
            cv.put(F_ISMOVEREMIND, getIsMoveRemind());
        }
        if (getBirthday() != null) {
            cv.put(F_BIRTHAY, getBirthday());
        }
        if (getStaticOpne() != null) {
            cv.put(F_STATICOPEN, getStaticOpne());
        }
        if (getStartHours() != null) {
            cv.put(F_STARTHOURS, getStartHours());
        }
        if (getEndHours() != null) {
            cv.put(F_EDNHOURS, getEndHours());
        }
        // Since getChannelSms never returns null, this column is put on every call, as "0" when
        // unset.
        if (getChannelSms() != null) {
            cv.put(F_CHANNEL_SMS, getChannelSms());
        }

        return cv;
    }

    public int getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(int isAdmin) {
        this.isAdmin = isAdmin;
    }

    public int getSelect() {
        return select;
    }

    public void setSelect(int select) {
        this.select = select;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getHolderName() {
        return holderName;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public long getHolderId() {
        return holderId;
    }

    public void setHolderId(long holderId) {
        this.holderId = holderId;
    }

    public long getMonitorId() {
        return monitorId;
    }

    public void setMonitorId(long monitorId) {
        this.monitorId = monitorId;
    }

    public String getSim() {
        return sim;
    }

    public void setSim(String sim) {
        this.sim = sim;
    }

    /**
     * Returns false for null or empty input and for any parse or type error, and true otherwise.
     * Absent keys leave the current value untouched, so calling it on a populated bean merges
     * rather than replaces.
     */
    public boolean fromJson(String json) {
        try {
            if (null == json || json.length() == 0) {
                return false;
            }
            // Fields are set one by one in this order, so a later failure keeps the earlier ones:
            // {"holderId":5,"frequency":"x"} sets holderId to 5 and then returns false.
            JSONObject obj = new JSONObject(json);
            if (obj.has(HolderBean.F_HOLDER_ID)) {
                setHolderId(obj.getLong(F_HOLDER_ID));
            }
            if (obj.has(HolderBean.F_FREQUENCY)) {
                setFrequency(obj.getInt(F_FREQUENCY));
            }
            if (obj.has(HolderBean.F_HOLDER_NAME)) {
                setHolderName(obj.getString(F_HOLDER_NAME));
            }
            if (obj.has(HolderBean.F_AVATAR)) {
                setAvatar(obj.getString(F_AVATAR));
            }
            if (obj.has(HolderBean.F_MONITOR_ID)) {
                setMonitorId(obj.getLong(F_MONITOR_ID));
            }
            if (obj.has(HolderBean.F_CHOOSE)) {
                setSelect(obj.getInt(F_CHOOSE));
            }
            if (obj.has(HolderBean.F_SIM)) {
                setSim(obj.getString(F_SIM));
            }
            if (obj.has(HolderBean.F_ADMIN)) {
                setIsAdmin(obj.getInt(F_ADMIN));
            }
            if (obj.has("isPlaySwitch")) {
                setIsPlayswitch(obj.getInt("isPlaySwitch"));
            }
            if (obj.has(F_IMEI)) {
                setImei(obj.getString(F_IMEI));
            }
            if (obj.has(F_TYPE)) {
                setDevicetype(obj.getString(F_TYPE));
            }
            if (obj.has(F_SEX)) {
                setSex(obj.getString(F_SEX));
            }
            if (obj.has(F_RELATION)) {
                setRelation(obj.getString(F_RELATION));
            }

            if (obj.has(F_HEIGHT)) {
                setHeight(obj.getString(F_HEIGHT));
            }

            if (obj.has(F_WEIGHT)) {
                setWeight(obj.getString(F_WEIGHT));
            }

            if (obj.has(F_GRADE)) {
                setGrade(obj.getString(F_GRADE));
            }
            if (obj.has(F_ISMOVEREMIND)) {
                setIsMoveRemind(obj.getString(F_ISMOVEREMIND));
            }
            if (obj.has(F_BIRTHAY)) {
                setBirthday(obj.getString(F_BIRTHAY));
            }
            // The camelCase key wins when both spellings are present; JSON saved by toJson uses
            // the lowercase key, so a preferences reload takes the else branch.
            if (obj.has("staticOpen")) {
                setStaticOpne(obj.getString("staticOpen"));
            } else if (obj.has(F_STATICOPEN)) {
                setStaticOpne(obj.getString(F_STATICOPEN));
            }
            if (obj.has("startHours")) {
                setStartHours(obj.getString("startHours"));
            } else if (obj.has(F_STARTHOURS)) {
                setStartHours(obj.getString(F_STARTHOURS));
            }
            if (obj.has("endHours")) {
                setEndHours(obj.getString("endHours"));
            } else if (obj.has(F_EDNHOURS)) {
                setEndHours(obj.getString(F_EDNHOURS));
            }
            // Uses the same text as F_CHANNEL_SMS, so toJson output reloads here.
            if (obj.has("channelSms")) {
                setChannelSms(obj.getString("channelSms"));
            }

        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Always returns a bean, because the fromJson result is ignored; a missing or unreadable
     * stored string yields one with default fields such as holderId 0.
     */
    public static HolderBean fromPrefs(Context context) {
        PrefsWrapper wrapper = new PrefsWrapper(context);
        String preStr = wrapper.getString("ijkd79", true);
        HolderBean data = new HolderBean();
        data.fromJson(preStr);
        wrapper.close();
        return data;
    }

    /**
     * Writes toJson under the same fixed key that fromPrefs reads and returns the wrapper's
     * result; the bean's fields are not checked first.
     */
    public boolean saveToPrefs(Context context) {
        PrefsWrapper wrapper = new PrefsWrapper(context);
        boolean result = wrapper.setValue("ijkd79", toJson(), true);
        wrapper.close();
        return result;
    }

    /**
     * In Android's JSONObject, putting a null value removes the key, so null fields are left out
     * and a later fromJson keeps its existing values for them. isPlayswitch, isHashead and
     * audioTypes are not written. Ids are written as numbers here, not as the strings used in
     * getContentValues.
     */
    private String toJson() {
        JSONObject obj = new JSONObject();

        try {
            obj.put(HolderBean.F_HOLDER_ID, getHolderId());
            obj.put(HolderBean.F_FREQUENCY, getFrequency());
            obj.put(HolderBean.F_HOLDER_NAME, getHolderName());
            obj.put(HolderBean.F_AVATAR, getAvatar());
            obj.put(HolderBean.F_MONITOR_ID, getMonitorId());
            obj.put(HolderBean.F_CHOOSE, getSelect());
            obj.put(HolderBean.F_SIM, getSim());
            obj.put(HolderBean.F_ADMIN, getIsAdmin());
            obj.put(F_IMEI, getImei());
            obj.put(F_TYPE, getDevicetype());
            obj.put(F_SEX, getSex());
            obj.put(F_RELATION, getRelation());
            obj.put(F_HEIGHT, getHeight());

            obj.put(F_GRADE, getGrade());
            obj.put(F_WEIGHT, getWeight());
            obj.put(F_ISMOVEREMIND, getIsMoveRemind());
            obj.put(F_BIRTHAY, getBirthday());

            obj.put(F_STATICOPEN, getStaticOpne());
            obj.put(F_STARTHOURS, getStartHours());
            obj.put(F_EDNHOURS, getEndHours());
            obj.put(F_CHANNEL_SMS, getChannelSms());

        } catch (Exception e) {
            // Errors are only printed; the partly filled object is still returned as a string.
            e.printStackTrace();

        }

        return obj.toString();
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    /** Shows the holder's head picture in the view (the holder switcher's rows). */
    public void showHeadOnImageView(Context context, ImageView view) {
        // Reads the current avatar, id and sex on each call, so set them before showing.
        CommonUtils.setUserHead(getAvatar(), view, false, context, getHolderId(), getSex());
    }

}
