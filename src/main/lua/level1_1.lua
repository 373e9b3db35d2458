-- Folder 1, level 1: 2 electron(s), target zone top.
level{ground = "L_Ground0.png", scale = 1.3, target = {2, 405, 415}, score = {2, 18, 36, 72, 4, 5}, clouds = 3,
	{2, 3.61, 1.59, -0.51, -2.38}, {3, 4.39, 2.06, 1.04, -0.09}}
