/*
 * Builds the GEF commands for moving, resizing and creating diagram elements, chaining guide
 * attach and detach steps onto them. For tables, createChangeConstraintCommand clears routing
 * constraints on every source and target connection, builds a MoveResizeCommand, then chains a
 * ReparentTableCommand for each axis. A guide in the request's extended data makes the table
 * attach to it; otherwise the table detaches. Notes and text only get a resize command. New tables
 * are snapped to guides when created.
 */
package com.prisavik.sqledge.helper;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.SnapToGuides;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.rulers.RulerProvider;

/**
 * 
 * 这是一个布局的编辑策略， 继承于XYLayoutEditPolicy。在其中覆盖了相应的方法，以实现点选或者是拖动时，带有吸附功能。
 * 
 *
 */
public class SnapLayoutEditPolicy extends XYLayoutEditPolicy {

	/**
	 * The XYLayout is stored so the base policy can read and convert figure constraints.
	 */
	public SnapLayoutEditPolicy(XYLayout layout) {
		setXyLayout(layout);
	}

	/**
	 * 吸附到引导线上。这个函数并不是象名字所说的，并不带有任何吸附功能。
	 * 这个函数根据引导线的位置，来重新设定一个新的编辑命令
	 * @param req 请求命令
	 * @param child 当前所操控的图表
	 * @param command 原来的命令
	 * @param isHorizontal 是否是水平引导线
	 * @return 一个新的编辑命令
	 */
	public Command snapToGuides(Request req, FieldNode child, Command command, boolean isHorizontal) {
		// SnapToGuides puts a guide position here only when the drag snapped to a guide on that
		// axis.
		Integer guideData = (Integer) req.getExtendedData().get(isHorizontal ? SnapToGuides.KEY_HORIZONTAL_GUIDE : SnapToGuides.KEY_VERTICAL_GUIDE);
		if (guideData != null) {
			// The anchor value is the table's side offset against the guide and becomes its
			// attachment position through setNewParent.
			int standoff = ((Integer) req.getExtendedData().get(isHorizontal ? SnapToGuides.KEY_HORIZONTAL_ANCHOR : SnapToGuides.KEY_VERTICAL_ANCHOR)).intValue();
			ReparentTableCommand reparent = new ReparentTableCommand(child, isHorizontal);
			reparent.setNewParent(findGuideAt(guideData.intValue(), isHorizontal), standoff);
			command = command.chain(reparent);
		}
		return command;
	}

	/**
	 * 如果请求中没有指定引导线，则追加一个使元素脱离引导线的命令。
	 * 
	 * @param request 请求命令
	 * @param child 当前所操控的图表
	 * @param command 原来的命令
	 * @param isHorizontal 是否是水平引导线
	 * @return 一个新的编辑命令
	 */
	public Command chainDetachFromGuides(Request request, FieldNode child, Command command, boolean isHorizontal) {
		// This is the opposite of snapToGuides: for each axis, the request has a guide (attach) or
		// not (detach), and only the matching step is chained.
		if ((Integer) request.getExtendedData().get(isHorizontal ? SnapToGuides.KEY_HORIZONTAL_GUIDE : SnapToGuides.KEY_VERTICAL_GUIDE) == null) {
			command = command.chain(new ReparentTableCommand(child, isHorizontal));
		}
		return command;
	}

	/**
	 * 通过guide的位置，找到指定的guide
	 * @param guideLocation guide的位置
	 * @param isHorizontal 是否是水平引导线
	 * @return guide元素
	 */
	public SubpartHolder findGuideAt(int guideLocation, boolean isHorizontal) {
		// A horizontal guide sits on the vertical ruler and a vertical guide on the horizontal
		// ruler, so the ruler property is swapped.
		RulerProvider provider = (RulerProvider) getHost().getViewer().getProperty(isHorizontal ? RulerProvider.PROPERTY_VERTICAL_RULER : RulerProvider.PROPERTY_HORIZONTAL_RULER);
		return (SubpartHolder) provider.getGuideAt(guideLocation);
	}

	public Command createChangeConstraintCommand(ChangeBoundsRequest request, EditPart child, Object constraint) {
		if (child instanceof TableEditPart && constraint instanceof Rectangle) {
			TableEditPart dbTable = (TableEditPart) child;

			// Clear the routing constraints of all source and target connections before moving the table.
			List conList = dbTable.getSourceConnections();
			if (conList != null) {
				Iterator itor = conList.iterator();
				while (itor.hasNext()) {
					ConnectionEditPart cntp = (ConnectionEditPart) itor.next();
					if (cntp.getFigure() instanceof PolylineConnection) {
						//设置元素的路由约束
						((PolylineConnection) cntp.getFigure()).setRoutingConstraint(Collections.EMPTY_LIST);
					}
				}
			}

			conList = dbTable.getTargetConnections();
			if (conList != null) {
				Iterator itor = conList.iterator();
				while (itor.hasNext()) {
					ConnectionEditPart cntp = (ConnectionEditPart) itor.next();
					if (cntp.getFigure() instanceof PolylineConnection) {
						//设置元素的路由约束
						((PolylineConnection) cntp.getFigure()).setRoutingConstraint(Collections.EMPTY_LIST);
					}
				}
			}

			Command ret = new MoveResizeCommand((FieldNode) child.getModel(), request, (Rectangle) constraint);
			FieldNode table = (FieldNode) child.getModel();
			// Only a resize touching the top or bottom edge affects horizontal guide attachment.
			if ((request.getResizeDirection() & (PositionConstants.NORTH | PositionConstants.SOUTH)) != 0) {
				if ((Integer) request.getExtendedData().get(SnapToGuides.KEY_HORIZONTAL_GUIDE) != null) {
					ret = snapToGuides(request, table, ret, true);
				} else {
					if (table.getTargetAnchor() != null) {
						int location = table.getTargetAnchor().getSubpartValue(table);
						// The attachment value is -1 for the top edge and 1 for the bottom.
						// Dragging the attached edge without snapping detaches the table; for
						// example, a table attached at -1 and resized NORTH is detached.
						if (location == ((request.getResizeDirection() & PositionConstants.NORTH) != 0 ? -1 : 1)) {
							ret = ret.chain(new ReparentTableCommand(table, true));
						}
					}
				}
			}

			if ((request.getResizeDirection() & (PositionConstants.WEST | PositionConstants.EAST)) != 0) {
				if ((Integer) request.getExtendedData().get(SnapToGuides.KEY_VERTICAL_GUIDE) != null) {
					ret = snapToGuides(request, table, ret, false);
				} else {
					if (table.getSourceAnchor() != null) {
						int location = table.getSourceAnchor().getSubpartValue(table);
						// Same rule on the vertical axis: -1 means the west edge is attached and 1
						// the east edge.
						if (location == ((request.getResizeDirection() & PositionConstants.WEST) != 0 ? -1 : 1)) {
							ret = ret.chain(new ReparentTableCommand(table, false));
						}
					}
				}
			}

			// A move or align may snap or unsnap on both axes, so each axis gets either an attach
			// or a detach step.
			if (request.getType().equals(REQ_MOVE_CHILDREN) || request.getType().equals(REQ_ALIGN_CHILDREN)) {
				ret = snapToGuides(request, table, ret, true);
				ret = snapToGuides(request, table, ret, false);
				ret = chainDetachFromGuides(request, table, ret, true);
				ret = chainDetachFromGuides(request, table, ret, false);
			}

			return ret;
		} else if (child instanceof NoteEditPart || child instanceof TextEditPart) {
			if (constraint instanceof Rectangle) {
				// Notes and text have no guide support and only change bounds.
				return new ResizeCommand((ModelShape) child.getModel(), request, (Rectangle) constraint);
			}
		}
		// Any other child or constraint type goes to the XYLayoutEditPolicy default.
		return super.createChangeConstraintCommand(request, child, constraint);
	}

	public Command createChangeConstraintCommand(EditPart child, Object constraint) {
		// Returning null gives no command for this form, so such changes cannot be executed.
		return null;
	}

	/**
	 * 获得创建命令。
	 */
	public Command getCreateCommand(CreateRequest request) {
		Object newObject = request.getNewObjectType();
		// Only FieldNode (table) creation is supported; it is placed at the request's constraint
		// and snapped like a move.
		if (newObject == FieldNode.class) {
			AddTableCommand createCommand = new AddTableCommand((FieldNode) request.getNewObject(), (ModelDiagram) getHost().getModel(), (Rectangle) getConstraintFor(request));
			FieldNode element = (FieldNode) request.getNewObject();
			Command cmd = createCommand;
			cmd = snapToGuides(request, element, cmd, true);
			cmd = snapToGuides(request, element, cmd, false);
			return cmd;
		} else {
			return null;
		}
	}

	/**
	 * Returning null means children from other containers cannot be added here.
	 */
	public Command createAddCommand(EditPart child, Object constraint) {
		return null;
	}

	/**
	 * 获得删除命令。
	 */
	public Command getDeleteDependantCommand(Request request) {
		// No delete command is offered for dependants here.
		return null;
	}
}
