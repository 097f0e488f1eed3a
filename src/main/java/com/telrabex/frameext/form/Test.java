/*
 * Times MVEL.eval over 200,000 variable lookups against a map filled with 200,000 string entries,
 * then prints the elapsed milliseconds. Any exception ends the loop early and prints "error"
 * before the time.
 */
package com.telrabex.frameext.form;

import java.util.Date;
import java.util.HashMap;

import org.mvel2.MVEL;

public class Test {

    public static void main(String[] args) {
        HashMap map = new HashMap();
        for (int i=0;i<200000;i++){
             map.put("Test"+i, "222222222dddd222222222"+i);
        }
        Date s1 = new Date();
        try{
            for (int i=0;i<200000;i++){
                String expr = "Test"+i;
                MVEL.eval(expr, map);
            }
        }catch (Exception e){
            System.out.println("error");
        }
        Date s2 = new Date();
        System.out.println(s2.getTime()-s1.getTime());
    }

}
