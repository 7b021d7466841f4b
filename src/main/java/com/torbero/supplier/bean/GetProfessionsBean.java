/*
 * Wraps the list of professions; each is a BaseBean id and name with nothing added.
 */
package com.torbero.supplier.bean;

import com.torbero.supplier.base.BaseBean;

import java.util.List;

public class GetProfessionsBean {
    private List<Profession> professions;

    public List<Profession> getProfessions() {
        return professions;
    }

    public static class Profession extends BaseBean {
    }
}
