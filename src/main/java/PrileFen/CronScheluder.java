/*
 * Starts a Quartz scheduler that runs MyJob every three minutes. cronReSchedule swaps that trigger
 * for a one-minute trigger under new names, and cronDestroy shuts the scheduler down. run must be
 * called first, because the other methods use the scheduler field it sets.
 */
package PrileFen;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerFactory;
import org.quartz.impl.StdSchedulerFactory;

public class CronScheluder {

	Scheduler	sche;

	public void run() throws Exception {

		SchedulerFactory sf =  new StdSchedulerFactory();
		sf.getScheduler();
		System.out.print("CRONE DJ AFTER SCJ");
		sche = sf.getScheduler();
		sche.start();
		JobDetail jDetail = new JobDetail("Newsletter","NJob",MyJob.class);
		CronTrigger crTrigger = new CronTrigger("cronTrigger", "NJob","0 0/3 * * * ?");
		sche.scheduleJob(jDetail,crTrigger);

	}

	public void cronReSchedule() throws Exception{

		sche.unscheduleJob("cronTrigger", "NJob");
		JobDetail jDetail = new JobDetail("NewReScheduleJob","NReScheduleJob",MyJob.class);
		CronTrigger crTrigger = new CronTrigger("cronReSechudlueTrigger","NReScheduleJob","0 0/1 * * * ?");
		sche.scheduleJob(jDetail,crTrigger);

	}

	public void cronDestroy() throws Exception{

		// Passing true waits for running jobs to finish before returning.
		sche.shutdown(true);

	}

}
// TIME FORMAT
// "0 15 10 * * * "	Fire at 10:15am every day
// "0 0/3 * * * * "	Fire every 3 minutes
// "0 0/1 * * * * "	Fire every minute
// "0 0 0/3 * * *"	Fire every 3 hour
