package com.veldanix.jmb.aop.aspect;

import com.veldanix.jmb.aop.annotation.AdMethodCallBack;
import com.veldanix.jmb.framework.log.Logger;

import org.aspectj.lang.a.e;
import org.aspectj.lang.a.f;
import org.aspectj.lang.a.n;
import org.aspectj.lang.d;

@f
public class AdMethodCallBackAspect {

    /**
     * Runs around each method matched by the named pointcut and receives that method's annotation
     * instance. It logs the class name of the object returned by d() and reads the arguments,
     * which may be null.
     */
    @e(a = "actionPointMethod(adMethodCallBack)")
    public void aroundAdMethod(d joinPoint, AdMethodCallBack adMethodCallBack) {
        Logger.e("切面执行---》",joinPoint.d().getClass().getName());
        Object[] args = joinPoint.e();
        if(null!=args){
            int argsLen=args.length;
        }
    }

    /**
     * Matches executions of methods carrying the annotation type named in this expression and
     * binds that annotation to the parameter. The method body is empty because only the pointcut
     * expression matters.
     */
    @n(a = "execution(@com.veldanix.jmb.aspectjmanager.annotation.AdMethodCallBack * *(..)) && @annotation(adMethodCallBack)")
    public void actionPointMethod2(AdMethodCallBack adMethodCallBack) {

    }
}
