/*
 * ActiveAndroid model for the ReceiverHistory table, with a text column and a numeric create_time
 * column. Its static helpers build Select and Delete queries on that table and work only after the
 * model is registered in the ActiveAndroid configuration, as MyApplication does.
 */
package com.torbero.supplier.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "ReceiverHistory")
public class ReceiverHistoryBean extends Model {

    @Column(name = "text")
    private String text;

    @Column(name = "create_time")
    private long create_time;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }


    /**
     * 获取所有收件人历史
     *
     * @return 所有收件人历史
     */
    public static List<ReceiverHistoryBean> listAll() {
        // Returns every row with no ordering clause, so rows come back in whatever order the
        // database yields.
        return new Select().all().from(ReceiverHistoryBean.class).execute();
    }

    /**
     * The rows whose column field, such as "text", holds value; the value is bound to the clause's
     * placeholder.
     */
    public static List<ReceiverHistoryBean> listByField(String field, Object value) {
        return new Select().from(ReceiverHistoryBean.class)
                .where(field + " = ?", value).execute();
    }

    /**
     * Removes the rows whose field column equals value, binding value to the placeholder as
     * listByField does.
     */
    public static List<ReceiverHistoryBean> deleteByField(String field, Object value) {
        return new Delete().from(ReceiverHistoryBean.class).where(field + " = ?", value).execute();
    }

    public static void clearTable() {
        // Deletes every row, since no where clause is given.
        new Delete().from(ReceiverHistoryBean.class).execute();
    }
}
