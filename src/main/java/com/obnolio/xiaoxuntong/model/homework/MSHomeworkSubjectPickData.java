/*
 * Immutable subject entry for a picker. All three fields are set only in the constructor, and
 * getPickerViewText gives the picker subjectDisplayName rather than subjectName.
 */
package com.obnolio.xiaoxuntong.model.homework;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.io.Serializable;

public class MSHomeworkSubjectPickData implements IPickerViewData,Serializable{
    private int subjectType;
    private String subjectName;
    private String subjectDisplayName;

    public MSHomeworkSubjectPickData(int subjectType, String subjectName, String subjectDisplayName) {
        this.subjectType = subjectType;
        this.subjectName = subjectName;
        this.subjectDisplayName = subjectDisplayName;
    }

    @Override
    public String getPickerViewText() {
        return subjectDisplayName;
    }

    public String getSubjectDisplayName() {
        return subjectDisplayName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public int getSubjectType() {
        return subjectType;
    }

}
