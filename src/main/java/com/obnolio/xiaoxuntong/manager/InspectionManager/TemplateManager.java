package com.obnolio.xiaoxuntong.manager.InspectionManager;

import com.obnolio.xiaoxuntong.ack.inspection.AckTemplateItem;

import java.util.ArrayList;
import java.util.List;

/** The inspection templates last loaded, and the one being edited, shared by the template screens. */
public enum TemplateManager {
    INSTANCE;

    private List<AckTemplateItem> templateList = new ArrayList<>();
    private AckTemplateItem template;

    public List<AckTemplateItem> getTemplateList() {
        return templateList;
    }

    public void setTemplateList(List<AckTemplateItem> templateList) {
        this.templateList = templateList == null ? new ArrayList<>() : templateList;
    }

    public AckTemplateItem getTemplate() {
        return template;
    }

    public void setTemplate(AckTemplateItem template) {
        this.template = template;
    }

    /** Puts a saved template in place of the one with its id, or adds it when it is new. */
    public void updateTemplate(AckTemplateItem item) {
        for (int i = 0; i < templateList.size(); i++) {
            if (templateList.get(i).templateId == item.templateId) {
                templateList.set(i, item);
                return;
            }
        }
        templateList.add(item);
    }
}
