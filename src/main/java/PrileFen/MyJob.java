package PrileFen;

import java.util.Date;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class MyJob  implements Job
{
    private final String USER_AGENT = "Mozilla/5.0";
    
    public void execute(JobExecutionContext context) throws JobExecutionException 
    { 
        String jobName= context.getJobDetail().getFullName();
        
        System.out.println(jobName + " executing at " + new Date());
    }
        
}
