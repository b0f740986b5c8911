/*
 * Syncs the doctor's consulting list from the server into the local contacts table behind
 * IMDBProvider.bjxhContactUri. For each entry it looks up rows by customer_id. A uid not yet
 * stored is inserted with name, IM id, relation, avatar and type-specific status values. An
 * existing uid is updated with its avatar and type flags only. Three private helpers turn status
 * codes into display strings from resources, and nothing is passed to notifySuccess, so the result
 * shows up only in the provider's data.
 */
package com.zenvator.doctor.request2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenvator.doctor.R;
import com.zenvator.im.db.IMDBProvider;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.network.ApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsultingListRequest extends ApiRequest {

    public ConsultingListRequest(Context context) {
        super(context, "ip_port", "api-web/", "followup/doctor/consultingList");
    }

    @Override
    protected void onSuccess(String code, String message, String method, String desc) {
        // The cursor is declared outside the loop so the finally block can close one left open
        // when an exception cuts an iteration short.
        Cursor cursor = null;
        try {
            JSONObject json = new JSONObject(message);
            JSONArray jsonArray = JsonUtils.getJsonArray(json, "list");
            // Without a "list" array nothing is written and the method returns early.
            if (jsonArray == null) {
                return;
            }
            String consultStatus;
            String referralStatus;
            String consultationStatus;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjectAt = JsonUtils.getJsonObjectAt(jsonArray, i);
                if (jsonObjectAt == null) {
                    continue;
                }
                String uid = JsonUtils.getString(jsonObjectAt, "uid");
                // There is one query per entry, and its result is used only to choose between
                // insert and update.
                cursor = getContext().getContentResolver().query(IMDBProvider.bjxhContactUri, null, " customer_id =?", new String[]{uid}, null);
                // 本地没有该联系人则插入，否则更新
                if (cursor == null || cursor.getCount() == 0) {
                    // The insert path builds a full row for a contact not yet stored locally.
                    ContentValues values = new ContentValues();
                    values.put("name", JsonUtils.getString(jsonObjectAt, "name"));
                    values.put("customer_id", JsonUtils.getString(jsonObjectAt, "uid"));
                    values.put("im_id", JsonUtils.getString(jsonObjectAt, "imId"));
                    // The relation falls back to -1 when the key is absent.
                    values.put("rel", JsonUtils.getIntOrDefault(jsonObjectAt, "relation", -1));
                    values.put("img", JsonUtils.getString(jsonObjectAt, "avatar")); //头像

                    String type = JsonUtils.getString(jsonObjectAt, "type");
                    String status = JsonUtils.getString(jsonObjectAt, "status");
                    // The type code picks the status column and flags. "1" maps the status through
                    // getConsultStatus and always sets isConsult. "2" and "3" set isReferral or
                    // isConsultation only when the status is "1". "4" sets type 1 with no status,
                    // and "5" to "7" set isDYFZ, isJJJZ or both. Any other type leaves the type
                    // column unset. For example, type "2" with status "0" stores the referral text
                    // for "0" without isReferral.
                    if ("1".equals(type)) {
                        consultStatus = getConsultStatus(status);
                        values.put("status_consult", consultStatus);
                        values.put("isConsult", true);
                        values.put("type", 0);
                    } else if ("2".equals(type)) {
                        referralStatus = getReferralStatus(status);
                        values.put("status_referral", referralStatus);
                        if ("1".equals(status)) {
                            values.put("isReferral", true);
                        }
                        values.put("type", 0);
                    } else if ("3".equals(type)) {
                        consultationStatus = getConsultationStatus(status);
                        values.put("status_consultation", consultationStatus);
                        if ("1".equals(status)) {
                            values.put("isConsultation", true);
                        }
                        values.put("type", 0);
                    } else if ("4".equals(type)) {
                        values.put("type", 1);
                    } else if ("5".equals(type)) {
                        values.put("isDYFZ", true);
                        values.put("type", 0);
                    } else if ("6".equals(type)) {
                        values.put("isJJJZ", true);
                        values.put("type", 0);
                    } else if ("7".equals(type)) {
                        values.put("isDYFZ", true);
                        values.put("isJJJZ", true);
                        values.put("type", 0);
                    }
                    getContext().getContentResolver().insert(IMDBProvider.bjxhContactUri, values);
                } else {
                    // The update path leaves name, im_id, rel and type as they are and writes only
                    // customer_id, the avatar and this type's status and flags.
                    ContentValues values = new ContentValues();
                    values.put("customer_id", JsonUtils.getString(jsonObjectAt, "uid"));
                    values.put("img", JsonUtils.getString(jsonObjectAt, "avatar"));
                    String type = JsonUtils.getString(jsonObjectAt, "type");
                    if ("1".equals(type)) {
                        consultStatus = getConsultStatus(JsonUtils.getString(jsonObjectAt, "status"));
                        values.put("status_consult", consultStatus);
                        values.put("isConsult", true);
                    } else if ("2".equals(type)) {
                        referralStatus = getReferralStatus(JsonUtils.getString(jsonObjectAt, "status"));
                        values.put("status_referral", referralStatus);
                        values.put("isReferral", true);
                    } else if ("3".equals(type)) {
                        consultationStatus = getConsultationStatus(JsonUtils.getString(jsonObjectAt, "status"));
                        values.put("status_consultation", consultationStatus);
                        values.put("isConsultation", true);
                    } else if ("4".equals(type)) {
                    } else if ("5".equals(type)) {
                        values.put("isDYFZ", true);
                    } else if ("6".equals(type)) {
                        values.put("isJJJZ", true);
                    } else if ("7".equals(type)) {
                        values.put("isDYFZ", true);
                        values.put("isJJJZ", true);
                    }
                    // The update matches on the same uid used in the lookup, so every row with
                    // that customer_id gets these values.
                    getContext().getContentResolver().update(IMDBProvider.bjxhContactUri, values, " customer_id =?", new String[]{uid});
                }
                // The cursor is closed each round, so at most one is open at a time; resetting it
                // to null stops finally from closing it a second time.
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
        } catch (JSONException e) {
            Logger.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }


    /**
     * A failed request is not reported onward.
     */
    @Override
    protected void onFailure(String code, String message, String method, String desc) {

    }

    /**
     * Maps a consult status code to a resource string via getString. Unlisted codes, null
     * included, give an empty string. For example, "40" returns status_sz_40 and "8" returns "".
     */
    private String getConsultStatus(String status) {
        if ("0".equals(status)) {
            return getString(R.string.status_sz_0);
        }
        if ("1".equals(status)) {
            return getString(R.string.status_sz_1);
        }
        if ("2".equals(status)) {
            return getString(R.string.status_sz_2);
        }
        if ("3".equals(status)) {
            return getString(R.string.status_sz_3);
        }
        if ("4".equals(status)) {
            return getString(R.string.status_sz_4);
        }
        if ("5".equals(status)) {
            return getString(R.string.status_sz_5);
        }
        if ("6".equals(status)) {
            return getString(R.string.status_sz_6);
        }
        if ("40".equals(status)) {
            return getString(R.string.status_sz_40);
        }
        if ("50".equals(status)) {
            return getString(R.string.status_sz_50);
        }
        if ("7".equals(status)) {
            return getString(R.string.status_sz_7);
        }
        if ("41".equals(status)) {
            return getString(R.string.status_sz_41);
        }
        if ("51".equals(status)) {
            return getString(R.string.status_sz_51);
        }
        if ("90".equals(status)) {
            return getString(R.string.status_sz_90);
        }
        if ("91".equals(status)) {
            return getString(R.string.status_sz_91);
        }
        return "";
    }

    /**
     * Uses the same lookup for referral codes "0" to "6"; any other code gives "".
     */
    private String getReferralStatus(String status) {
        if ("0".equals(status)) {
            return getString(R.string.status_zz_0);
        }
        if ("1".equals(status)) {
            return getString(R.string.status_zz_1);
        }
        if ("2".equals(status)) {
            return getString(R.string.status_zz_2);
        }
        if ("3".equals(status)) {
            return getString(R.string.status_zz_3);
        }
        if ("4".equals(status)) {
            return getString(R.string.status_zz_4);
        }
        if ("5".equals(status)) {
            return getString(R.string.status_zz_5);
        }
        if ("6".equals(status)) {
            return getString(R.string.status_zz_6);
        }
        return "";
    }

    /**
     * Uses the same lookup for consultation codes "0" to "4"; any other code gives "".
     */
    private String getConsultationStatus(String status) {
        if ("0".equals(status)) {
            return getString(R.string.status_hz_0);
        }
        if ("1".equals(status)) {
            return getString(R.string.status_hz_1);
        }
        if ("2".equals(status)) {
            return getString(R.string.status_hz_2);
        }
        if ("3".equals(status)) {
            return getString(R.string.status_hz_3);
        }
        if ("4".equals(status)) {
            return getString(R.string.status_hz_4);
        }
        return "";
    }

}
