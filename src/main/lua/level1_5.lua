-- Folder 1, level 5: 2 electron(s), target zone top.
level{ground = "L_Ground0.png", scale = 1.3, target = {4, 401, 373}, score = {2, 20, 40, 80, 4, 5}, clouds = 4,
	{2, 3.61, 1.59, 2.3, -1.52}, {3, 4.39, 2.06, 0.52, 1.06}}
