package com.veldanix.jmb.aop.aspect;

import com.veldanix.jmb.aop.annotation.AdMethodCallBack;
import com.veldanix.jmb.framework.logging.Logger;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class AdMethodCallBackAspect {

    /**
     * Runs around each method matched by the named pointcut and receives that method's annotation
     * instance. It logs the class name of the target object and reads the arguments,
     * which may be null.
     */
    @Around("actionPointMethod(adMethodCallBack)")
    public void aroundAdMethod(ProceedingJoinPoint joinPoint, AdMethodCallBack adMethodCallBack) {
        Logger.e("切面执行---》",joinPoint.getTarget().getClass().getName());
        Object[] args = joinPoint.getArgs();
        if(null!=args){
            int argsLen=args.length;
        }
        try {
            joinPoint.proceed();
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable throwable) {
            throw new RuntimeException(throwable);
        }
    }

    /**
     * Matches executions of methods carrying the annotation type named in this expression and
     * binds that annotation to the parameter. The method body is empty because only the pointcut
     * expression matters.
     */
    @Pointcut("execution(@com.veldanix.jmb.aop.annotation.AdMethodCallBack * *(..)) && @annotation(adMethodCallBack)")
    public void actionPointMethod(AdMethodCallBack adMethodCallBack) {

    }
}
