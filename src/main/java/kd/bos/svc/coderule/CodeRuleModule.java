/*
 * Registers an SDK module that exposes the coderule service and api packages, with no members of
 * its own.
 */
package kd.bos.svc.coderule;

import kd.sdk.annotation.SdkModule;
import kd.sdk.module.Module;

@SdkModule(name = "kd.bos.svc.coderule", desc = "编码规则", includePackages={"kd.bos.coderule.service", "kd.bos.coderule.api"})
public class CodeRuleModule implements Module{
}
