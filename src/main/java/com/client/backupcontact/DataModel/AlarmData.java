package com.client.backupcontact.DataModel;

/**
 * One AlarmHandler row per uploaded backup: its id, its email count and the fire time of its
 * resend limit ("" when none).
 */
public class AlarmData {

    private String backup_id;
    private String count;
    private String alarm_fire_time;

    public String getBackup_id() {
        return backup_id;
    }

    public void setBackup_id(String backup_id) {
        this.backup_id = backup_id;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getAlarm_fire_time() {
        return alarm_fire_time;
    }

    public void setAlarm_fire_time(String alarm_fire_time) {
        this.alarm_fire_time = alarm_fire_time;
    }
}
