// Stand-in for Werewolves: the model of one werewolf form; its head hangs from the body through neck and joint, all at rest at the model origin.
package de.teamlapen.werewolves.client.model;

import net.minecraft.client.model.geom.ModelPart;

public class WerewolfFormModel {
    public final ModelPart body = new ModelPart(0F, 0F, 0F);
    public final ModelPart neck = new ModelPart(0F, 0F, 0F);
    public final ModelPart joint = new ModelPart(0F, 0F, 0F);
    public final ModelPart head = new ModelPart(0F, 0F, 0F);
}
