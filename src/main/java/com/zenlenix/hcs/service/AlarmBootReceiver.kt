/*
 * Re-registers job reminder alarms after the device finishes booting, because AlarmManager alarms
 * do not survive a reboot. Every stored job alarm is read from the local data source and passed to
 * AlarmReceiver.scheduleAlarm. Each alarm is registered at the first of its two times that is
 * still ahead: T1 if it is still pending, otherwise T2, otherwise not at all.
 */
package com.zenlenix.hcs.service

import android.content.Context
import android.content.Intent
import app.network.LocalDataSource
import com.zenlenix.hcs.entity.JobAlarmEntity
import dagger.android.DaggerBroadcastReceiver
import javax.inject.Inject

class AlarmBootReceiver : DaggerBroadcastReceiver() {

    @Inject
    lateinit var constantDataManager: LocalDataSource
    private lateinit var alarmReceiver: AlarmReceiver

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        // Any other action is ignored, so rescheduling runs only for the boot broadcast.
        if (intent == null || !intent.action.equals(Intent.ACTION_BOOT_COMPLETED)) return
        val alarms = constantDataManager.getJobAlarms()
        alarmReceiver = AlarmReceiver()
        for (alarmEntity: JobAlarmEntity in alarms) {
            //Checking T1 and the if not then T2
            when {
                // Example: with now=1000, T1=900 and T2=2000, this branch fails and the next one
                // schedules the alarm at 2000. A null time throws here, which ends the loop for
                // the remaining alarms.
                alarmEntity.firstAlarmTime!! > System.currentTimeMillis() -> {
                    alarmReceiver.scheduleAlarm(
                        context!!,
                        alarmEntity,
                        alarmEntity.firstAlarmTime
                    )
                }
                alarmEntity.secondAlarmTime!! > System.currentTimeMillis() -> {
                    alarmReceiver.scheduleAlarm(
                        context!!,
                        alarmEntity,
                        alarmEntity.secondAlarmTime
                    )
                }
                else -> {
                    //Alarms passed both T1 & T2 so dont do anything
                }
            }
        }
    }
}
