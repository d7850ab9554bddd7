/*
 * Tests that the platform can read the module's SDK declaration at run time.
 */
package kd.bos.svc.coderule;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.sdk.annotation.SdkModule;

class CodeRuleModuleTest {

    @Test
    void declaresTheServiceAndApiPackages() {
        SdkModule module = CodeRuleModule.class.getAnnotation(SdkModule.class);
        assertEquals("kd.bos.svc.coderule", module.name());
        assertArrayEquals(new String[]{"kd.bos.coderule.service", "kd.bos.coderule.api"}, module.includePackages());
    }
}
