/*
 * Data holder for one surveyed parcel (图斑): its identity, region, land-class and area fields, the
 * field-survey evidence entered by the user, and the map overlays and flags used on screen. Three
 * methods work on the evidence subset: copyJzinfoToAnother pushes it onto another Mission,
 * getJzinfoFromAnother pulls it from one, and contrastJzinfoWithAnother tests whether two Missions
 * hold the same evidence. All three touch the same 19 fields, so a field added to the evidence
 * must be added to all three, or a freshly copied Mission would no longer compare equal.
 */
package com.garralin.cloudquery_cqhxjs.wyjz.bean;

import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;

import java.io.Serializable;
import java.util.Arrays;

public class Mission implements Serializable{

    public String id = "";//JCBH

    /**
     * Unlike id, tbbh is one of the evidence fields that is copied and compared, so copying
     * evidence also overwrites the target's tbbh.
     */
    public String tbbh = ""; //TBBH
    //分类名称
    public String taskCode;
    //行政区
    public String xzqdm;
    public String xzqmc;
    //村集体经济组织xzqdm
    public String cjxzqdm;
    public String cjxzqmc;

    //地类名称（规划方案确定的地类）NYDLMC
    public String nydlbm;
    //地类名称（国土确定的地类）GZQLXDM
    public String gzqlxdm;
    //面积
    public double tbmj;
    //SFZYJBNT
    public int sfzyjbnt = -1;
    //备案 SFBA
    public int sfba = -1;
    //图形范围 BJSHAPE
    public byte[] bjshape;

    public String shape;

    /**
     * Created eagerly, so center is non-null on a new Mission unless it is reassigned.
     */
    public PubDef.GwPoint center = new PubDef.GwPoint();

    //外业结果
    //0:没在图斑范围内，1：在图斑范围内，且调查到的类型与图斑类型一致，2，在图斑范围内，调查到的类型与图斑类型不一致
    public int wyjg = -1;

    public String wylx;

    //WYRDDL;//外业认定地类
    //对外业结果为2的有效
    public String wyrddl="";

    //变更后地类 TZ
    public String tz;

    //调查标注   DCBZ
    public String dcbz="";

    //变更后权属单位名称 BGHQSDWMC
    public String bghqsdwmc="";

    //变更后权属性质 BGHQSXZ
    public String bghqsxz="";

    //图斑边界
    public String tbbj="";

    //图斑用地性质（3级地类）    WYDLBM
    public String wydlbm;

    //图斑说明    JZSM;
    public String jzsm="";

    //图斑图片    TBJT;
    public byte[] tbjt;
    public String tbjtUrl;//第一张

    //l图斑类型    TBLX
    public String tblx;

    public String bzsm;

    public String sx;
    /**
     * 属性
     */
    //是否变更属性   TBYZX
    public boolean tbyzx=false;
    //是否举证   SFJZ
    public boolean sfjz=true;

    //未举证类型    WJZLX
    public String wjzlx="";

    //未变更原因	WYBZ
    public String wybz="";

    //耕地类型
    public boolean gdlx=false;

    //耕地细化标注
    public String gdxhbz="";
    //城镇村标识
    public String czcbz="";
    //线形图斑宽度
    public String xxtbkd="";

    //外业记录  WYJL
    public String wyjl;

    public int state = 0;

    public boolean isApply = false;
    public boolean isMyTask = false;
    public Polygon polygonOverlay = null;
    public Text textOverlay = null;

    public String ylTbbh;

    /**
     * Declared as a Boolean wrapper, unlike the other flags; the false default lets it unbox until
     * null is assigned, after which using it as a boolean throws NullPointerException.
     */
    public Boolean isMyCreate = false;

    public boolean ischose = true;

    public CloudService cloudService;

    /**
     * Returns true only when every one of the 19 evidence fields matches; ints and booleans
     * compare by value, and the first mismatch ends the && chain early. Identity and display
     * fields such as id, state and the overlays are not compared. other must be non-null,
     * otherwise reading other.wyjg throws NullPointerException.
     */
    public boolean contrastJzinfoWithAnother(Mission other){
        // Strings are compared after StringUtil.getString with an empty default. bjshape uses
        // Arrays.equals, so it matches when both arrays hold equal bytes or both are null.
        // Right after copyJzinfoToAnother this returns true, because the array reference is copied.
        if(other.wyjg == this.wyjg &&
           StringUtil.getString(other.wylx, "").equals(StringUtil.getString(this.wylx, "")) &&
           Arrays.equals(other.bjshape, this.bjshape)&&
           StringUtil.getString(other.wyrddl, "").equals(StringUtil.getString(this.wyrddl, "")) &&
           other.tbyzx == this.tbyzx &&
           other.sfjz == this.sfjz &&
           StringUtil.getString(other.wyjl, "").equals(StringUtil.getString(this.wyjl, "")) &&
           StringUtil.getString(other.wjzlx, "").equals(StringUtil.getString(this.wjzlx, "")) &&
           StringUtil.getString(other.wybz, "").equals(StringUtil.getString(this.wybz, "")) &&
           StringUtil.getString(other.dcbz, "").equals(StringUtil.getString(this.dcbz, "")) &&
           StringUtil.getString(other.bghqsdwmc, "").equals(StringUtil.getString(this.bghqsdwmc, "")) &&
           StringUtil.getString(other.bghqsxz, "").equals(StringUtil.getString(this.bghqsxz, "")) &&
           StringUtil.getString(other.tbbj, "").equals(StringUtil.getString(this.tbbj, "")) &&
           other.gdlx == this.gdlx &&
           StringUtil.getString(other.gdxhbz, "").equals(StringUtil.getString(this.gdxhbz, "")) &&
           StringUtil.getString(other.czcbz, "").equals(StringUtil.getString(this.czcbz, "")) &&
           StringUtil.getString(other.xxtbkd, "").equals(StringUtil.getString(this.xxtbkd, "")) &&
           StringUtil.getString(other.jzsm, "").equals(StringUtil.getString(this.jzsm, "")) &&
           StringUtil.getString(other.tbbh, "").equals(StringUtil.getString(this.tbbh, ""))){
            return true;
        }
        return false;
    }

    /**
     * 拷贝举证信息到指定图斑
     * @param other
     */
    public void copyJzinfoToAnother(Mission other){
        // A null target is ignored without error; strings and the bjshape array are assigned by
        // reference, so later edits to the bytes of bjshape in one Mission show up in the other.
        if(other != null){
            other.wyjg = this.wyjg;
            other.wylx = this.wylx;
            other.wyrddl = this.wyrddl;
            other.tbyzx = this.tbyzx;
            other.sfjz = this.sfjz;
            other.wyjl = this.wyjl;
            other.wjzlx = this.wjzlx;
            other.wybz = this.wybz;
            other.dcbz = this.dcbz;
            other.bghqsdwmc = this.bghqsdwmc;
            other.bghqsxz = this.bghqsxz;
            other.tbbj = this.tbbj;
            other.gdlx = this.gdlx;
            other.gdxhbz = this.gdxhbz;
            other.czcbz = this.czcbz;
            other.xxtbkd = this.xxtbkd;
            other.jzsm = this.jzsm;
            other.bjshape = this.bjshape;
            other.tbbh = this.tbbh;
        }
    }

    /**
     * 从某个图斑拷贝举证信息
     * @param other
     */
    public void getJzinfoFromAnother(Mission other){
        // Unlike copyJzinfoToAnother there is no null guard, so a null other throws
        // NullPointerException on this first read; bjshape ends up shared with other, not
        // duplicated.
        this.wyjg = other.wyjg;
        this.wylx = other.wylx;
        this.wyrddl = other.wyrddl;
        this.tbyzx = other.tbyzx;
        this.sfjz = other.sfjz;
        this.wyjl = other.wyjl;
        this.wjzlx = other.wjzlx;
        this.wybz = other.wybz;
        this.dcbz = other.dcbz;
        this.bghqsdwmc = other.bghqsdwmc;
        this.bghqsxz = other.bghqsxz;
        this.tbbj = other.tbbj;
        this.gdlx = other.gdlx;
        this.gdxhbz = other.gdxhbz;
        this.czcbz = other.czcbz;
        this.xxtbkd = other.xxtbkd;
        this.jzsm = other.jzsm;
        this.bjshape = other.bjshape;
        this.tbbh = other.tbbh;
    }
}
