// Stand-in for Create (not the real class): the key a block entity behaviour is found by.
package com.simibubi.create.foundation.blockEntity.behaviour;

public class BehaviourType<T extends BlockEntityBehaviour> {
}
