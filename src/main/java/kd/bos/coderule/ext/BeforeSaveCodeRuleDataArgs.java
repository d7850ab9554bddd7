/*
 * Holds what a before-save plugin hook decides: a plugin sets cancel and an error message to stop
 * the save. It also carries the updateCover flag for the plugin to read, which stays null until
 * something calls its setter.
 */
package kd.bos.coderule.ext;

public class BeforeSaveCodeRuleDataArgs {

    /**
     * 可以在插件中，赋值为true，则不会触发后续流程
     */
    private boolean cancel = false;

    /**
     * 如果在插件中，定义了错误信息，那么此处会返回出去
     */
    private String errorMsg;

    /**
     * 是否覆盖
     */
    private Boolean updateCover;

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public Boolean getUpdateCover() {
        return updateCover;
    }

    public void setUpdateCover(Boolean updateCover) {
        this.updateCover = updateCover;
    }
}
