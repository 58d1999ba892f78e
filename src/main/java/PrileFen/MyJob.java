/*
 * A Quartz job; each run prints the job detail's full name and the current time to standard
 * output.
 */
package PrileFen;

import java.util.Date;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class MyJob  implements Job
{
    public void execute(JobExecutionContext context) throws JobExecutionException 
    { 
        String jobName= context.getJobDetail().getFullName();
        
        System.out.println(jobName + " executing at " + new Date());
    }
        
}
