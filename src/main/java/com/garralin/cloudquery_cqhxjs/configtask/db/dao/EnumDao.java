package com.garralin.cloudquery_cqhxjs.configtask.db.dao;

import com.garralin.cloudquery_cqhxjs.configtask.db.enumtb.EnumDomain;

import java.util.List;

/**
 * dicno is taken as a String only in getEnumDomainByCodeAndDicno. Every other method takes an int,
 * so the String f_dicno from TaskField must be converted first.
 */
public interface EnumDao {

    /**
     * 根据code 和对照表的dicno获得一个enumItem实体类
     * @param code
     * @param dicno
     * @return
     */
    EnumDomain getEnumDomainByCodeAndDicno(int code,String dicno);

    /**
     * 根据dicno获得一个根bean
     * @param dicno
     * @return
     */
    EnumDomain getEnumDomainByFid(int dicno);


    /**
     * 根据同一个dicno获得所有等级的bean
     * @param dicno
     * @return
     */
    List<EnumDomain> getEnumDomains(int dicno);

    /**
     * 根据同一个dicno获得所有等级的bean
     * @param dicno
     * @return
     */
    List<EnumDomain> getEnumDomainTrees(int dicno);

    /**
     * 返回某个dicno的根bean的集合
     * @param dicno
     * @return
     */
    List<EnumDomain> getRootEnumDomains(int dicno);

    /**
     * 返回某个dicno的根bean的集合 RootCode
     * @param dicno
     * @param rootCode
     * @return
     */
    List<EnumDomain> getEnumDomains(int dicno, int rootCode);
    /**
     * 返回某个dicno的最大等级
     * @param dicno
     * @return
     */
    public int getEnumMaxLevel(int dicno);



}
