package com.quanetro.pwp.card;

/**
 * The cloud account of a database: the email, the sync id (also the key of the database's object
 * in the cloud) and the cloud type (3 = Amazon).
 */
public class AccountInfo {
    private final String email;
    private final String syncId;
    private final int cloudType;

    public AccountInfo(String email, String syncId, int cloudType) {
        this.email = email;
        this.syncId = syncId;
        this.cloudType = cloudType;
    }

    public String getEmail() {
        return email;
    }

    public String getSyncId() {
        return syncId;
    }

    public int getCloudType() {
        return cloudType;
    }

    public boolean isValid() {
        return email.length() > 0 && syncId.length() > 0 && cloudType == 3;
    }
}
