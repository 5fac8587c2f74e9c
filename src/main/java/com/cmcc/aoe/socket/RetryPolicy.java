/*
 * Holds a growing socket timeout: each backoff call multiplies it by one plus the backoff factor
 * and counts a retry. getTimeout caps what callers see at two minutes, and reset returns to 30
 * seconds with no retries.
 */
package com.cmcc.aoe.socket;

/**
 * 超时重试策略<p>
 *
 */

public class RetryPolicy{  
	/** 当前超时时间(ms) */  
	private volatile int timeout;
	
	/** 当前重试次数 */  
	private int retryCount = 0; 
	
	private int shortTimeout = 3*1000;

	/** 退火系数 */  
	private final float backoffFactor;
	
	/** 
	 * 最大重试次数
	 */  
	private final int maxRetries ;

	/**
	 * Defaults to 30000 ms, 3 retries and factor 1, so successive backoffs double the timeout:
	 * 30000, 60000, 120000.
	 */
	public RetryPolicy(){
		this(30*1000,3,1f);
	}
	
	/** 
	 * 构造函数 
	 * @param initialTimeoutMillis 初始化超时 
	 * @param maxNumRetries 最大重试次数 
	 * @param backoffMultiplier 退火系数 
	 */  
    public RetryPolicy(int initialTimeoutMillis, int maxNumRetries, float backoffMultiplier) {  
         this.timeout =initialTimeoutMillis;
         this.maxRetries = maxNumRetries;
         this.backoffFactor = backoffMultiplier;
    }  

    /**
     * 超时时间控制在2分钟或者以内
     * @return
     */
    public int getTimeout(){
    	if(2*60*1000 <=timeout){
    		return 2*60*1000; //不能超过2分钟
    	} else{
    		return timeout;
    	}
    }
    
    public void setShortTimeout(){
    	this.shortTimeout=5*1000;
    }

    /** 
     * 记点重试或超时 
     */  
    public void backoff() { 
        retryCount++;  
        // The compound assignment truncates the float result back to int; the stored value can
        // grow past the two-minute cap that getTimeout applies.
        timeout += (timeout * backoffFactor) ;  
    }  
      
    /** 
     * 复位操作 
     */  
    public void reset(){
    	 // Resets to 30000 ms regardless of the initial timeout passed to the constructor.
    	 this.timeout =30*1000;
         this.retryCount = 0;
    }  
   	

}
