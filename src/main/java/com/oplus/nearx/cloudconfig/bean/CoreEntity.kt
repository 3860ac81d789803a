/*
 * Stores one row of twenty generic string columns, mapped to a table by the database annotations,
 * with an identity made of a row id plus every column. The equals, hashCode and toString overrides
 * are written by hand over the same twenty-one private fields. Adding or renaming a field means
 * updating all three together, or equality and hashing fall out of step.
 */
package com.oplus.nearx.cloudconfig.bean

import com.oplus.nearx.database.annotation.DbEntity
import com.oplus.nearx.database.annotation.DbFiled

/**
 * Core Data Entity
 */
@DbEntity(dbType = 0, tableName = "hey_config")
class CoreEntity(
    private var rowId: Long = 0L,
    @field:DbFiled
    private var data1: String = "",
    @field:DbFiled
    private var data2: String = "",
    @field:DbFiled
    private var data3: String = "",
    @field:DbFiled
    private var data4: String = "",
    @field:DbFiled
    private var data5: String = "",
    @field:DbFiled
    private var data6: String = "",
    @field:DbFiled
    private var data7: String = "",
    @field:DbFiled
    private var data8: String = "",
    @field:DbFiled
    private var data9: String = "",
    @field:DbFiled
    private var data10: String = "",
    @field:DbFiled
    private var data11: String = "",
    @field:DbFiled
    private var data12: String = "",
    @field:DbFiled
    private var data13: String = "",
    @field:DbFiled
    private var data14: String = "",
    @field:DbFiled
    private var data15: String = "",
    @field:DbFiled
    private var data16: String = "",
    @field:DbFiled
    private var data17: String = "",
    @field:DbFiled
    private var data18: String = "",
    @field:DbFiled
    private var data19: String = "",
    @field:DbFiled
    private var data20: String = ""
) {
    /**
     * An empty companion object, which lets extension functions and properties be declared on
     * CoreEntity.Companion.
     */
    companion object;

    /**
     * Two entities are equal only when the row id and all twenty columns match, so identical data
     * stored under different row ids compares unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        // Rejecting values that are not a CoreEntity up front also smart-casts other, so its
        // fields can be compared directly below.
        if (other !is CoreEntity) return false

        if (rowId != other.rowId) return false
        if (data1 != other.data1) return false
        if (data2 != other.data2) return false
        if (data3 != other.data3) return false
        if (data4 != other.data4) return false
        if (data5 != other.data5) return false
        if (data6 != other.data6) return false
        if (data7 != other.data7) return false
        if (data8 != other.data8) return false
        if (data9 != other.data9) return false
        if (data10 != other.data10) return false
        if (data11 != other.data11) return false
        if (data12 != other.data12) return false
        if (data13 != other.data13) return false
        if (data14 != other.data14) return false
        if (data15 != other.data15) return false
        if (data16 != other.data16) return false
        if (data17 != other.data17) return false
        if (data18 != other.data18) return false
        if (data19 != other.data19) return false
        if (data20 != other.data20) return false

        return true
    }

    /**
     * Folds the row id and each column in the same order as equals, multiplying by 31 at each
     * step, so equal entities always hash alike.
     */
    override fun hashCode(): Int {
        // For a default entity the result stays 0 throughout: rowId 0 hashes to 0 and each empty
        // string hashes to 0, so 31 * 0 + 0 is 0 at every step.
        var result = rowId.hashCode()
        result = 31 * result + data1.hashCode()
        result = 31 * result + data2.hashCode()
        result = 31 * result + data3.hashCode()
        result = 31 * result + data4.hashCode()
        result = 31 * result + data5.hashCode()
        result = 31 * result + data6.hashCode()
        result = 31 * result + data7.hashCode()
        result = 31 * result + data8.hashCode()
        result = 31 * result + data9.hashCode()
        result = 31 * result + data10.hashCode()
        result = 31 * result + data11.hashCode()
        result = 31 * result + data12.hashCode()
        result = 31 * result + data13.hashCode()
        result = 31 * result + data14.hashCode()
        result = 31 * result + data15.hashCode()
        result = 31 * result + data16.hashCode()
        result = 31 * result + data17.hashCode()
        result = 31 * result + data18.hashCode()
        result = 31 * result + data19.hashCode()
        result = 31 * result + data20.hashCode()
        return result
    }

    /**
     * Labels the row id as _id in the text while listing the twenty columns under their own field
     * names.
     */
    override fun toString(): String {
        return "CoreEntity(_id=$rowId, data1=$data1, data2=$data2, data3=$data3, data4=$data4, data5=$data5, data6=$data6, data7=$data7, data8=$data8, data9=$data9, data10=$data10, data11=$data11, data12=$data12, data13=$data13, data14=$data14, data15=$data15, data16=$data16, data17=$data17, data18=$data18, data19=$data19, data20=$data20)"
    }


}
